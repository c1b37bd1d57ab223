/*
 * Swing action whose only behavior is to forward a trigger to ExpressionPanel.applyToSelected; its
 * name and description come from static keys handed to ContextAction.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

final class ContextActionCommand extends ContextAction {

    private static final String nameKey = decodeChars(toCharBuffer(""));
    private static final String descriptionKey = decodeChars(toCharBuffer(""));

    /**
     * Non-null after construction, because the constructor asserts it before storing it.
     */
    private ExpressionPanel handler;

    public ContextActionCommand(EventContext eventContext, ExpressionPanel handler) {
        super(eventContext, nameKey, descriptionKey);
        Assert.notNull(handler);
        this.handler = handler;
    }

    /**
     * Runs on every trigger of the action and ignores the event itself.
     */
    public void actionPerformed(ActionEvent e) {
        handler.applyToSelected();
    }

    // XOR-decodes an obfuscated string constant with a five-value repeating key.
    private static String decodeChars(char[] chars) {
        // Keys cycle 58, 1, 99, 106, 97 by index modulo 5, changing the array in place; for
        // example, index 5 reuses 58 and index 9 reuses 97. The result is interned.
        int length = chars.length;

        for(int index = 0; length > index; ++index) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 58;
                    break;
                case 1:
                    key = 1;
                    break;
                case 2:
                    key = 99;
                    break;
                case 3:
                    key = 106;
                    break;
                default:
                    key = 97;
                    break;
            }
            chars[index] = (char)(chars[index] ^ key);
        }

        return (new String(chars)).intern();
    }

    /**
     * A single character is pre-XORed with 0x61 (97), which matches the index-4 key of
     * decodeChars; input of any other length is returned as it is.
     */
    private static char[] toCharBuffer(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0x61);
        }

        return chars;
    }

}
