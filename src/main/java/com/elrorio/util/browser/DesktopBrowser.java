/*
 * Opens URLs through a class loaded by name and driven entirely by reflection, so this class still
 * loads when that class is missing. isAvailable calls a static boolean query, gets an instance
 * from a static method, and asks that instance whether a given enum constant is supported; display
 * gets the same instance and passes it the URL converted to a URI.
 */
package com.elrorio.util.browser;

import com.elrorio.util.reflection.MethodInvoker;

import java.net.URL;

public class DesktopBrowser implements Browser {

    private static final String[] STRINGS = {decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars(""))};

    public boolean isAvailable() {
        try {
            // Every failure in this block ends in the catch and returns false: a missing class or
            // method, a null result (unboxing NullPointerException) or a result that is not a
            // Boolean (ClassCastException).
            Class<?> desktop = Class.forName(
                    STRINGS[2]);
            if (!(Boolean) MethodInvoker.invoke(desktop, STRINGS[4])) {
                return false;
            }

            Object desktopObject = MethodInvoker.invoke(desktop, STRINGS[1]);

            Class<?> desktopAction = Class.forName(
                    STRINGS[5]);
            // If the named constant does not exist, Enum.valueOf throws IllegalArgumentException,
            // and the catch also turns that into false.
            return (Boolean) MethodInvoker.invoke(
                    desktopObject,
                    STRINGS[3], Enum.valueOf((Class<Enum>) desktopAction, STRINGS[6]));
        } catch (Exception e) {
            return false;
        }
    }

    public void display(URL url) throws BrowserException {
        try {
            Class<?> desktop = Class.forName(
                    STRINGS[2]);
            Object desktopObject = MethodInvoker.invoke(desktop, STRINGS[1]);
            // url.toURI throws URISyntaxException for URLs that are not valid URIs; like any
            // reflective failure, it is wrapped in BrowserException.
            MethodInvoker.invoke(desktopObject, STRINGS[0], url.toURI());
        } catch (Exception e) {
            throw new BrowserException(e);
        }
    }

    /**
     * For a single character, the XOR with 0x40 here and the XOR with 72 in decode's position 0
     * are both applied.
     */
    private static char[] toChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x40;
        }
        return cs;
    }

    // XOR-decodes a string constant with a repeating five-value key
    private static String decode(char[] cs) {
        // Example: position 3 gives 3 % 5 = 3, so that character is XORed with 8.
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 72;
                    break;
                case 1:
                    key = 19;
                    break;
                case 2:
                    key = 126;
                    break;
                case 3:
                    key = 8;
                    break;
                default:
                    key = 64;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
