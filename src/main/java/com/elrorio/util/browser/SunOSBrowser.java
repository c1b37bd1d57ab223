/*
 * CommonBrowser subclass built with a single space as its first argument; its availability depends
 * only on a system-property prefix, and super.isAvailable is never consulted.
 */
package com.elrorio.util.browser;

public class SunOSBrowser extends CommonBrowser{

    private static final String[] STRINGS = {decode(toChars("")), decode(toChars("")),
            decode(toChars(""))};

    public SunOSBrowser() {
        super(" ", STRINGS[0]);
    }

    @Override
    public boolean isAvailable() {
        // Because the base check is skipped, this result depends solely on the property; an unset
        // property makes getProperty return null, and this line then throws NullPointerException.
        return System.getProperty(STRINGS[2]).startsWith(STRINGS[1]);
    }

    /**
     * A single character gets 0x6c here, then 59 in decode.
     */
    private static char[] toChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x6c;
        }
        return cs;
    }

    // XOR-decodes a string constant with a repeating five-value key
    private static String decode(char[] cs) {
        // Example: position 5 gives 5 % 5 = 0, so the key is 59.
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 59;
                    break;
                case 1:
                    key = 65;
                    break;
                case 2:
                    key = 83;
                    break;
                case 3:
                    key = 66;
                    break;
                default:
                    key = 108;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
