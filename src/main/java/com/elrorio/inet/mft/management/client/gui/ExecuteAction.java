/*
 * Menu action, bound to Ctrl+A, that first runs a StartAllDomainsTask to completion and then
 * invokes a FourthMenuAction built with the same client. Any Throwable from either step is caught
 * and fired as an ErrorEvent in this action's context, so it does not propagate out of
 * actionPerformed.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ManagementClient;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

final class ExecuteAction extends ContextAction {

    private static final String nameText = decodeChars(toCharBuffer(""));
    private static final String descriptionText = decodeChars(toCharBuffer(""));

    /**
     * Passed on to the follow-up action each time this action runs.
     */
    private final ManagementClient client;


    public ExecuteAction(EventContext context, ManagementClient client) {
        super(context, nameText, descriptionText);
        setAccelerator(KeyEvent.VK_A, ActionEvent.CTRL_MASK);
        Assert.notNull(client);
        this.client = client;
    }


    public void actionPerformed(ActionEvent e) {
        try {
            // The follow-up action starts only after runToCompletion returns, and it receives null
            // instead of the triggering event.
            new StartAllDomainsTask(context).runToCompletion();
            new FourthMenuAction(context, client).actionPerformed(null);
        }
        catch( Throwable ex ) {
            // Catches Throwable, so Errors as well as exceptions from either step end up here.
            new ErrorEvent(context, ex, true).fire();
        }
    }


    // Decodes the obfuscated string constants of this class.
    private static char[] toCharBuffer(String text) {
        char[] buffer = text.toCharArray();
        // Only single-character input gets this extra XOR with 0x38, on top of the index-0 key
        // used in decodeChars.
        if( buffer.length == 1 ) {
            buffer[0] ^= 0x38;
        } // if
        return buffer;
    }

    private static String decodeChars(char[] buffer) {
        for( int index = 0, limit = buffer.length; index < limit; index++ ) {
            // The key is chosen by index modulo 5, for example index 8 gives 8 % 5 = 3 and so
            // 0x56.
            buffer[index] ^= ((index % 5) == 0 ? 0x6A :
                                     (index % 5) == 1 ? 0x08 :
                                     (index % 5) == 2 ? 0x66 :
                                     (index % 5) == 3 ? 0x56 : 0x38);
        } // for
        // Interned so equal decoded strings share one instance.
        return new String(buffer).intern();
    }

}
