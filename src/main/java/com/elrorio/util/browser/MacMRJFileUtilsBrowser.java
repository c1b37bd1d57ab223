/*
 * Opens URLs through a static method of a class loaded by name and invoked by reflection.
 * isAvailable requires a system property to start with a given prefix and that class to load;
 * display loads the class again and calls the method with the URL's string form.
 */
package com.elrorio.util.browser;

import com.elrorio.util.reflection.MethodInvoker;

import java.net.URL;

public class MacMRJFileUtilsBrowser implements Browser {

    private static final String[] STRINGS = {decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars(""))};

    public boolean isAvailable() {
        // This check sits outside the try, so if the property is unset, getProperty returns null
        // and the NullPointerException reaches the caller, for example
        // CompoundBrowserFactory.create, which does not catch it.
        if (!System.getProperty(STRINGS[1]).startsWith(STRINGS[2])) {
            return false;
        }

        try {
            Class.forName(STRINGS[0]);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void display(URL url) throws BrowserException {
        try {
            Class<?> osFileUtils =
                    Class.forName(STRINGS[0]);

            // The explicit Class array picks the overload that takes one String, and the argument
            // passed is url.toString().
            MethodInvoker.invoke(
                    osFileUtils, STRINGS[3], new Class[]{String.class}, new Object[]{url.toString()});
        } catch (Exception e) {
            throw new BrowserException(e);
        }
    }

    /**
     * A single character is XORed with 0x26 here and with 83 in decode.
     */
    private static char[] toChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x26;
        }
        return cs;
    }

    // XOR-decodes a string constant with a repeating five-value key
    private static String decode(char[] cs) {
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 83;
                    break;
                case 1:
                    key = 89;
                    break;
                case 2:
                    key = 26;
                    break;
                case 3:
                    key = 68;
                    break;
                default:
                    key = 38;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
