/*
 * A JLabel for headings. Its font is made bold and enlarged by a fixed number of points over the
 * label's current font, and this is set once at construction.
 */
package com.elrorio.util.gui.elements;

import com.elrorio.util.Assert;

import java.awt.Font;

import javax.swing.JLabel;

public class HeaderLabel extends JLabel {

    private final int size;

    /**
     * size must be at least 0, so a header is never smaller than the base font. Assert receives
     * the message built in sizeMessage.
     */
    public HeaderLabel(int size) {
        super();
        Assert.greaterOrEqual(size, 0L, sizeMessage);

        this.size = size;
        updateFont();
    }

    public HeaderLabel(int size, String text) {
        this(size);
        setText(text);

    }

    private void updateFont() {
        Font current = getFont();
        // Keeps the current font family and adds size points. For example, a base font of 12
        // points with size 4 gives a 16 point bold font.
        Font newFont = new Font(current.getName(), Font.BOLD, current.getSize() + size);
        setFont(newFont);
    }

    private static final String sizeMessage = decodeChars(toCharBuffer(""));
    /**
     * A single-character input is XORed with the index mod 5 = 4 key of decodeChars. Other lengths
     * are returned as they are.
     */
    private static char[] toCharBuffer(String data) {
        final char[] in = data.toCharArray();
        final boolean xor = in.length != 1;
        if (!xor) {
            in[0] ^= 'H';
        }
        return in;
    }

    private static String decodeChars(char[] out) {
        final char[] chars = out;
        int length = out.length;
        int index = 0;
        // Each character is XORed in place with a key picked by its index mod 5, then the string
        // is interned.
        while ((length = length) > index) {
            char c = chars[index];
            switch (index%5) {
                case 0: {
                    c ^= '3';
                    break;
                }
                case 1: {
                    c ^= 'r';
                    break;
                }
                case 2: {
                    c ^= 'A';
                    break;
                }
                case 3: {
                    c ^= 'P';
                    break;
                }
                default: {
                    c ^= 'H';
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
