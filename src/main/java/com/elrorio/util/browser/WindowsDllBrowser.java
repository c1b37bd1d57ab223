/*
 * CommonBrowser subclass built with a single space as its first argument, available when a system
 * property starts with a given prefix; it is not one of the candidates that
 * CompoundBrowserFactory.defaultFactory builds.
 */
package com.elrorio.util.browser;

public class WindowsDllBrowser extends CommonBrowser {

    private static final String[] STRINGS = {decode(toChars("")), decode(toChars("")),
            decode(toChars(""))};

    public WindowsDllBrowser() {
        super(" ", STRINGS[2]);
    }

    @Override
    public boolean isAvailable() {
        // The base check is skipped here too, and an unset property makes this line throw
        // NullPointerException instead of returning false.
        return System.getProperty(STRINGS[0]).startsWith(STRINGS[1]);
    }

    /**
     * A single character is XORed with 0x70 here and with 109 in decode.
     */
    private static char[] toChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x70;
        }
        return cs;
    }

    // XOR-decodes a string constant with a repeating five-value key
    private static String decode(char[] cs) {
        // Example: position 4 gives 4 % 5 = 4, which falls to the default key 112.
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 109;
                    break;
                case 1:
                    key = 71;
                    break;
                case 2:
                    key = 31;
                    break;
                case 3:
                    key = 110;
                    break;
                default:
                    key = 112;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
