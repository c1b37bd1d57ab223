/*
 * CommonBrowser subclass with a stricter availability test: the base check must pass, and a
 * command taken from STRINGS must run and exit with status zero.
 */
package com.elrorio.util.browser;

public class LynxBrowser extends CommonBrowser{

    private static final String[] STRINGS = {decode(toChars("")),
            decode(toChars("")), decode(toChars(""))};

    public LynxBrowser() {
        super(STRINGS[2], STRINGS[1]);
    }

    @Override
    public boolean isAvailable(){
        try {
            // Because && short-circuits, the process starts only when super.isAvailable is true;
            // waitFor blocks until the process exits, and an IOException or InterruptedException
            // counts as unavailable.
            return super.isAvailable() && Runtime.getRuntime().exec(STRINGS[0]).waitFor() == 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A one-character string gets 0x73 here, then 121 in decode.
     */
    private static char[] toChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x73;
        }
        return cs;
    }

    // XOR-decodes a string constant with a repeating five-value key
    private static String decode(char[] cs) {
        // Example: position 6 gives 6 % 5 = 1, so the key is 12.
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 121;
                    break;
                case 1:
                    key = 12;
                    break;
                case 2:
                    key = 89;
                    break;
                case 3:
                    key = 98;
                    break;
                default:
                    key = 115;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
