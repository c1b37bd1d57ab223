package com.elrorio.util.browser;

import com.elrorio.util.event.Event;
import com.elrorio.util.reflection.MethodInvoker;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * The class is probed twice on purpose, here and again in display, so display does not depend on
 * isAvailable having been called first.
 */
public class MacNSWorkspaceBrowser implements Browser {

    private static final String[] STRINGS = {decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars(""))};

    /**
     * Available only when a system property starts with a given prefix and the class can be loaded
     * by either route in loadNSWorkspaceClass. display repeats that load, gets a shared object
     * from a static method that takes no arguments, and calls an instance method on it with the
     * URL; any failure is wrapped in BrowserException.
     */
    public boolean isAvailable() {
        // The property test runs before the try, so an unset property throws NullPointerException
        // to the caller instead of returning false.
        if (!System.getProperty(STRINGS[5]).startsWith(STRINGS[4])) {
            return false;
        }

        try {
            loadNSWorkspaceClass();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void display(URL url) throws BrowserException {
        int flag = CommonBrowser.flag;
        try {
            Class<?> workspace = loadNSWorkspaceClass();

            // The empty Class array selects the overload that takes no arguments.
            Object sharedWrkSpc = MethodInvoker.invoke(
                    workspace, STRINGS[2], new Class[0]);

            MethodInvoker.invoke(sharedWrkSpc, STRINGS[3],
                    new Class[]{URL.class},
                    new Object[]{url}
            );
        } catch (Exception e) {
            throw new BrowserException(e);
        }
        if (Event.flag != 0) {
            flag++;
            CommonBrowser.flag = flag;
        }
    }

    /**
     * Tries the normal class path first and falls back to a fixed directory only if that fails;
     * nothing is cached, so each call repeats the lookup and the fallback creates a new
     * URLClassLoader.
     */
    private Class<?> loadNSWorkspaceClass() throws Exception {
        try {
            return Class.forName(STRINGS[1]);
        } catch (Exception e) {
            // In the fallback, File.toURL turns the directory into a file URL, and Class.forName
            // with initialize set to true runs the class's static initializers in that loader.
            File cocoaDir = new File(STRINGS[0]);
            URLClassLoader loader = new URLClassLoader(
                    new URL[]{cocoaDir.toURL()});
            return Class.forName(
                    STRINGS[1], true, loader);
        }
    }

    /**
     * One-character input: XOR with 0x32 here, then with 104 in decode.
     */
    private static char[] toChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x32;
        }
        return cs;
    }

    // XOR-decodes a string constant with a repeating five-value key
    private static String decode(char[] cs) {
        // Example: position 9 gives 9 % 5 = 4, so the key is 50.
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 104;
                    break;
                case 1:
                    key = 4;
                    break;
                case 2:
                    key = 79;
                    break;
                case 3:
                    key = 40;
                    break;
                default:
                    key = 50;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
