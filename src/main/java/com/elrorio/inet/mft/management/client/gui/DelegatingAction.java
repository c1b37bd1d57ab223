/*
 * Swing action tied to one DomainPanel. When triggered, it asks that panel to apply its
 * description. Its two resource keys are built once, at class load, by the two private helpers and
 * handed to the ContextAction base.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class DelegatingAction extends ContextAction {
    //------------------------------------------------------------------------- statics

    private static final String[] labelKeys =
            new String[]
                    {
                            decodeChars(toCharBuffer("")),
                            decodeChars(toCharBuffer(""))};

    //------------------------------------------------------------------------- attributes

    private final DomainPanel target;

    //------------------------------------------------------------------------- operations

    public DelegatingAction(EventContext eventContext, DomainPanel target) {
        super(eventContext, labelKeys[1], labelKeys[0]);

        // A null panel fails here at construction rather than later, when the action fires.
        Assert.notNull(target);
        this.target = target;

    }

    public void actionPerformed(ActionEvent actionEvent) {
        target.applyDescription();
    }

    /**
     * Returns the text as a new char array; only a single-char input gets an extra XOR, while
     * empty or longer input comes back unchanged.
     */
    private static char[] toCharBuffer(String text) {
        char[] c = text.toCharArray();

        if (c.length == 1) {
            c[0] ^= 0x19;
        }

        return c;
    }

    /**
     * Each char is XORed in place with one of five constants chosen by its index modulo 5, so the
     * key repeats every five positions. The result is interned, and an empty array yields an empty
     * string.
     */
    private static String decodeChars(char[] c) {
        for (int i = 0, length = c.length; i < length; i++) {
            switch (i % 5) {
                case 0:
                    c[i] ^= 117;
                    break;
                case 1:
                    c[i] ^= 103;
                    break;
                case 2:
                    c[i] ^= 108;
                    break;
                case 3:
                    c[i] ^= 78;
                    break;
                default:
                    c[i] ^= 25;
            }
        }
        return new String(c).intern();
    }
}
