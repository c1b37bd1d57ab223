package com.elrorio.util.gui.elements;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class OrderedTable.RowUpAction extends AbstractAction {
    final OrderedTable owner;

    public OrderedTable.RowUpAction(OrderedTable table) {
        super();
        owner = table;
    }

    public void actionPerformed(ActionEvent event) {
        OrderedTable._access$000(owner);
    }

    public void initLabels(String name, char mnemonic) {
        putValue(labels[1], name);
        putValue(labels[0], new Integer(mnemonic));
    }

    private static final String labels[] =
    { decodeChars(toCharBuffer("")),
      decodeChars(toCharBuffer(""))
    };
    private static char[] toCharBuffer(String data) {
        final char[] in = data.toCharArray();
        final boolean xor = in.length != 1;
        if (!xor) {
            in[0] ^= '\b';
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
                    c ^= 'P';
                    break;
                }
                case 1: {
                    c ^= '>';
                    break;
                }
                case 2: {
                    c ^= 'r';
                    break;
                }
                case 3: {
                    c ^= '\u0017';
                    break;
                }
                default: {
                    c ^= '\b';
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
