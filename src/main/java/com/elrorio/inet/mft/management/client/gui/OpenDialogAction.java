/*
 * Context action that opens a new ServiceDialog and disposes it as soon as setVisible(true)
 * returns. Its name and description are static strings built once at class load.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

final class OpenDialogAction extends ContextAction {

    private final static String name;
    private final static String description;

    public OpenDialogAction(EventContext eventContext) {
        super(eventContext, name, description);
    }

    public void actionPerformed(ActionEvent e) {
        final ServiceDialog serviceDialog = new ServiceDialog(this.context);
        serviceDialog.setVisible(true);
        // Disposing releases the dialog's window resources, and each action creates a fresh
        // dialog.
        serviceDialog.dispose();
    }
  
    /**
     * XORs each character with a key cycling through five values by index and interns the result.
     */
    private static String decodeChars(final char[] chars) {
        for (int i = 0, len = chars.length; i < len; ++i) {
            chars[i] ^= i % 5 == 0 ? 82 : i % 5 == 1 ? 5 : i % 5 == 2 ? 64 : i % 5 == 3 ? 99 : 68;
        }
        return new String(chars).intern();
    }
    
    /**
     * A one-character input is additionally XORed with the fifth key value.
     */
    private static char[] toCharBuffer(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 68);
        }
        return chars;
    }
    
    static {
        name = decodeChars(toCharBuffer(""));
        description = decodeChars(toCharBuffer(""));
    }
}
