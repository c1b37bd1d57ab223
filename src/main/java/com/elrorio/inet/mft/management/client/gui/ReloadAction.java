/*
 * Triggers a reload on a ServiceLimitsPanel, which the constructor requires to be non-null.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class ReloadAction extends ContextAction {

    private final ServiceLimitsPanel controller;

    private static final String[] labels = {
            decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer(""))
    };

    public ReloadAction(EventContext context, ServiceLimitsPanel controller) {
        // labels[1] is passed first and labels[0] second to ContextAction.
        super(context, labels[1], labels[0]);
        Assert.notNull(controller);
        this.controller = controller;
    }

    public void actionPerformed(ActionEvent event) {
        // There is no exception handling, so anything reload throws propagates out of
        // actionPerformed.
        controller.reload();
    }

    /**
     * Turns the text into a char array, and XORs a one-character input with a constant before
     * decodeChars runs.
     */
    private static char[] toCharBuffer(String encoded) {
        char[] array = encoded.toCharArray();
        if (array.length == 1) {array[0] ^= 13;}
        return array;
    }

    // Decodes an obfuscated string constant.
    private static String decodeChars(char[] array) {
        // XORs each char in place with a five-entry key, cycled by index modulo 5, then interns
        // the result.
        for (int i = 0, l = array.length; l > i; i++) {
            array[i] = (char) (array[i] ^ (new int[] {36, 33, 67, 87, 13})[i % 5]);
        }
        return new String(array).intern();
    }
}
