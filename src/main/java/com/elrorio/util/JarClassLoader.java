/*
 * Scans one jar, or the .jar files of a directory, through a single URLClassLoader whose parent is
 * this class's own loader. Entry names become class names, which are loaded without initialization
 * and passed through the filter. Failures are logged and skipped: a class at FINE, an unreadable
 * jar at WARNING.
 */
package com.elrorio.util;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Loads the classes of jar files.
 */
public final class JarClassLoader {

    private static final Logger logger = Logger.getLogger(JarClassLoader.class.getName());

    private JarClassLoader() {
    }

    /**
     * Loads the classes of a jar, or of all the jars in a directory, that the
     * filter accepts. A jar that cannot be read is skipped.
     */
    public static Class[] loadClasses(File jarOrDirectory, ClassFilter filter) {
        File[] jars;
        if (jarOrDirectory.isDirectory()) {
            // The suffix test ignores case, so .JAR files are taken too.
            jars = jarOrDirectory.listFiles((dir, name) -> name.toLowerCase().endsWith(".jar"));
        } else {
            jars = new File[]{jarOrDirectory};
        }
        List result = new ArrayList();
        if (jars == null) {
            // listFiles returns null when the directory cannot be listed, and the result is then
            // empty.
            return new Class[0];
        }
        URL[] urls = new URL[jars.length];
        try {
            for (int i = 0; i < jars.length; i++) {
                urls[i] = jars[i].toURI().toURL();
            }
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
        // One loader over all the jars lets a class refer to classes in the other jars.
        ClassLoader loader = new URLClassLoader(urls, JarClassLoader.class.getClassLoader());
        for (int i = 0; i < jars.length; i++) {
            try (JarFile jar = new JarFile(jars[i])) {
                for (Enumeration e = jar.entries(); e.hasMoreElements(); ) {
                    String name = ((JarEntry) e.nextElement()).getName();
                    // Names holding $ are skipped, which leaves out nested and anonymous classes.
                    if (!name.endsWith(".class") || name.indexOf('$') >= 0) {
                        continue;
                    }
                    // Drops the 6 characters of .class and turns the path into a class name:
                    // com/a/Foo.class becomes com.a.Foo.
                    String className = name.substring(0, name.length() - 6).replace('/', '.');
                    try {
                        // false keeps static initializers from running while the filter looks at
                        // the class; a null filter accepts every class.
                        Class type = Class.forName(className, false, loader);
                        if (filter == null || filter.accept(type)) {
                            result.add(type);
                        }
                    } catch (ClassNotFoundException | LinkageError x) {
                        logger.log(Level.FINE, className, x);
                    }
                }
            } catch (IOException x) {
                logger.log(Level.WARNING, jars[i].getPath(), x);
            }
        }
        return (Class[]) result.toArray(new Class[result.size()]);
    }
}
