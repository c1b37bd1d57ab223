/*
 * Swing action whose label comes from a string resource. When performed, it passes the owning
 * WebDavConfigPanel's default configuration back to that panel's loadLanguagesOf. Both panel
 * members are reached through static accessors that take the panel as their argument.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class SaveAction
    extends AbstractAction
{
    private final WebDavConfigPanel owner;
    /**
     * Resource key for the action label, resolved once when the action is built.
     */
    private static final String nameKey = decodeString(seedChars(""));

    public SaveAction(EventContext context, WebDavConfigPanel owner)
    {
        super((new StringResource(context, nameKey)).toString());
        // The owner is required; a null owner is rejected at construction rather than at the first
        // click.
        Assert.notNull((Object)owner);
        this.owner = owner;
    }


    public void actionPerformed(ActionEvent e)
    {
        WebDavConfigPanel.loadLanguagesOf(owner, WebDavConfigPanel.defaultConfigurationOf(owner));
    }

    private static char[] seedChars(String str) {
        char[] buf = str.toCharArray();
        if (buf.length == 1) {
            buf[0] = (char)(124 ^ buf[0]);
        }
        return buf;
    }

    // Removes the repeating XOR mask from a stored string.
    private static String decodeString(char[] buf) {
        for (int i = 0, len; i < (len = buf.length); i++) {
            buf[i] = (char)(buf[i] ^ (i % 5 == 0 ? 111 : (i % 5 == 1 ? 50 : (i % 5 == 2 ? 78 : (i % 5 == 3 ? 55 : 124)))));
        }
        return (new String(buf)).intern();
    }

}
