/*
 * A JLabel that shows a label and a content string together. Both are wrapped in three fixed
 * decoration strings, which are built once when the class loads by running string constants
 * through a character XOR routine.
 */
package com.elrorio.util.gui.elements;

import com.elrorio.util.Assert;

import javax.swing.JLabel;

public class ContentLabel extends JLabel {
    /**
     * Index 1 is placed before the label, index 2 between label and content, and index 0 after the
     * content.
     */
    private static final String decorations[] = {
            decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")),
    };
    public ContentLabel() {
        super();
    }

    public ContentLabel(String label, String content) {
        setText(label, content);
    }

    /**
     * Both arguments must be non-null. The text is assembled as decoration 1, label, decoration 2,
     * content, decoration 0.
     */
    public void setText(String label, String content) {
        Assert.notNull(label);
        Assert.notNull(content);

        super.setText(new StringBuffer()
                      .append(decorations[1])
                      .append(label)
                      .append(decorations[2])
                      .append(content)
                      .append(decorations[0]).toString());
    }

    private static char[] toCharBuffer(String data) {
        final char[] in = data.toCharArray();
        // Only a one-character input is XORed here, with the same key that decodeChars uses for
        // positions where index mod 5 is 4. Longer or empty inputs are returned unchanged.
        final boolean xor = in.length != 1;
        if (!xor) {
            in[0] ^= 'X';
        }
        return in;
    }

    private static String decodeChars(char[] out) {
        final char[] chars = out;
        int length = out.length;
        int index = 0;
        // Each character is XORed with one of five keys chosen by its index mod 5, and the array
        // is rewritten in place. An empty array yields an empty string.
        while ((length = length) > index) {
            char c = chars[index];
            switch (index%5) {
                case 0: {
                    c ^= '\u001a';
                    break;
                }
                case 1: {
                    c ^= 'x';
                    break;
                }
                case 2: {
                    c ^= 'B';
                    break;
                }
                case 3: {
                    c ^= '@';
                    break;
                }
                default: {
                    c ^= 'X';
                    break;
                }
            }
            chars[index] = c;
            index = index+1;
        }
        out = chars;

        return new String(out).intern();
    }

}
