/*
 * An action that, when fired, asks its DomainTriggersPanel to save its triggers. The panel is
 * required at construction and is kept for every later invocation.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class InvokeAction extends ContextAction {

    private final DomainTriggersPanel target;

    /**
     * Assert.notNull rejects a null panel here, so actionPerformed needs no check of its own.
     */
    public InvokeAction(EventContext eventContext, DomainTriggersPanel target) {
        super(eventContext, strings[0], strings[1]);
        Assert.notNull(target);
        this.target = target;
    }

    public void actionPerformed(ActionEvent e) {
        target.saveTriggers();
    }


    private final static String[] strings = new String[] {
            decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer(""))
    };

    /**
     * Only a one-character input gets this extra XOR before decodeChars processes it.
     */
    private static char[] toCharBuffer(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 11);
        }
        return chars;
    }

    /**
     * XORs each character with a key chosen by its index modulo five, then interns the text.
     */
    private static String decodeChars(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] = (char)(chars[i] ^ (i % 5 == 0 ? 81 : i % 5 == 1 ? 27 : i % 5 == 2 ? 60 : i % 5 == 3 ? 123 : 11));
        }
        return new String(chars).intern();
    }
}
