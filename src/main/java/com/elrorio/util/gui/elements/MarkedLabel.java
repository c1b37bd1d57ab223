package com.elrorio.util.gui.elements;

import com.elrorio.util.gui.tools.UITools;

import javax.swing.JLabel;

public class MarkedLabel extends JLabel {
    private static final String[] markers = {
            decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")),
    };
    public MarkedLabel() {
        super();
    }

    public MarkedLabel(String text) {
        super(text);

        UITools.fixComponentSize(this);
    }

    @Override
    public void setText(String text) {
        super.setText(new StringBuffer()
               .append(markers[1])
               .append(text)
               .append(markers[0]).toString());
    }

    private static char[] toCharBuffer(String data) {
        final char[] in = data.toCharArray();
        final boolean xor = in.length != 1;
        if (!xor) {
            in[0] ^= '\u001c';
        }
        return in;
    }

    private static String decodeChars(char[] out) {
        final char[] chars = out;
        int length = out.length;
        int index = 0;
        while ((length = length) > index) {
            char c = chars[index];
            switch (index%5) {
                case 0: {
                    c ^= '8';
                    break;
                }
                case 1: {
                    c ^= '\u007f';
                    break;
                }
                case 2: {
                    c ^= '\u0001';
                    break;
                }
                case 3: {
                    c ^= '\u0016';
                    break;
                }
                default: {
                    c ^= '\u001c';
                    break;
                }
            }
            chars[index] = c;
            index = index+1;
        }
        out = chars;

        return new String(out).intern();
    }


    public static boolean active = false;
}
