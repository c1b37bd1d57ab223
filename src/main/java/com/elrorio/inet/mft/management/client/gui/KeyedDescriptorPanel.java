/*
 * Class cell renderer whose base class receives one fixed key string, built once when the class
 * loads and shared by every instance.
 */
package com.elrorio.inet.mft.management.client.gui;

class KeyedDescriptorPanel extends ClassCellRenderer {

    public KeyedDescriptorPanel() {
        super(descriptorKey);
    }

    private static final String descriptorKey = decode(xorChars(""));

    /**
     * A single-character array is XORed once with 29 before decode applies its own key. Other
     * lengths are returned unchanged.
     */
    private static char[] xorChars(String s) {
        char[] ac = s.toCharArray();
        if (ac.length == 1) {
            int i = 0;
            ac[i] ^= 29;
        }
        return ac;
    }

    // Decodes an obfuscated string constant with a repeating XOR key.
    private static String decode(char[] ac) {
        // Works in place, picking each character's key by its position modulo 5, and interns the
        // result so equal strings share one instance.
        char[] ac1 = ac;
        int k = 0;
        for (int l1 = ac1.length; l1 > k; k++) {
            char[] ac2 = ac1;
            int l = k;
            int i2 = ac2[l];
            int j1;
            switch (k % 5) {
                case 0:
                    j1 = 29;
                    break;

                case 1:
                    j1 = 76;
                    break;

                case 2:
                    j1 = 43;
                    break;

                case 3:
                    j1 = 123;
                    break;

                default:
                    j1 = 29;
                    break;
            }
            ac2[l] = (char) (i2 ^ j1);
        }

        return (new String(ac1)).intern();
    }
}
