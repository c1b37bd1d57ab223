/*
 * Static helpers for reflection. One collects the interfaces that a class and its superclasses
 * declare. The other instantiates each class a JarClassLoader loads from a jar through a filter. A
 * class that cannot be instantiated is logged as a warning and skipped rather than thrown, so
 * loadObjects returns only the objects it could build. The private constructor prevents instances
 * of the helper class itself.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.ClassFilter;
import com.elrorio.util.JarClassLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class ReflectionTools {

    /**
     * Index 0 names the logger and index 1 is the warning text logged with the exception when a
     * class cannot be instantiated.
     */
    private static final String[] logMessages = {
        decodeText(decodeChars("")), decodeText(decodeChars(""))
    };

    public static Class[] getClassInterfaces(Class clazz) {

        if (Object.class.equals(clazz)) {
            return new Class[]{};
        } else {
            List result = new ArrayList();
            result.addAll(Arrays.asList(clazz.getInterfaces()));
            result.addAll(Arrays.asList(getClassInterfaces(clazz.getSuperclass())));
            return (Class[]) result.toArray(new Class[result.size()]);
        }
    }

    public static List loadObjects(File jar, ClassFilter filter) {
        Class[] dataTypeClasses = JarClassLoader.loadClasses(jar, filter);

        List result = new ArrayList();
        for (int i = 0; i < dataTypeClasses.length; i++) {
            try {
                // newInstance needs an accessible no-argument constructor; a class lacking one, or
                // whose constructor throws, lands in the catch and is left out of the result.
                result.add(dataTypeClasses[i].newInstance());
            } catch (Exception exc) {
                Logger.getLogger(logMessages[0]).log(Level.WARNING, logMessages[1], exc);
            }

            if (PropertyDescriptor.loopGuard) {
                break;
            }
        }

        return result;
    }

    private ReflectionTools() {
    }

    // Restores an encoded string constant by XOR with a repeating five-character key.
    private static String decodeText(char[] data) {
        for (int i = 0, dataLength = data.length; i < dataLength; i++) {
            switch (i % 5) {
                case 0:
                    data[i] ^= '\001';
                    break;
                case 1:
                    data[i] ^= ';';
                    break;
                case 2:
                    data[i] ^= '~';
                    break;
                case 3:
                    data[i] ^= ' ';
                    break;
                default:
                    data[i] ^= 23;
                    break;
            }
        }
        return new String(data).intern();
    }

    private static char[] decodeChars(String s) {
        char[] string = s.toCharArray();
        if (string.length == 1) {
            string[0] ^= 23;
        }
        return string;
    }
}
