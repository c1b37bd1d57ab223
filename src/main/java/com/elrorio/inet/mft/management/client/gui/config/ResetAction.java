/*
 * Button action that rebuilds a TaggedPropertiesPanel's profile combo from the array the panel was
 * constructed with. Any changes made to the entries shown in the combo are dropped. The button
 * text is resolved through StringResource from a decoded constant.
 */
package com.elrorio.inet.mft.management.client.gui.config;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ResetAction extends AbstractAction {
    /**
     * Initialized at class load, before any instance exists, so the constructor can hand it to
     * StringResource.
     */
    private static final String name = decode(xorEncode(""));
    private final TaggedPropertiesPanel panel;

    public ResetAction(EventContext eventContext, TaggedPropertiesPanel panel) {
        super((new StringResource(eventContext, name)).toString());
        Assert.notNull(panel);
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent evt) {
        // setProfiles builds and sorts new entries from the stored originals, then refreshes the
        // detail table and the remove button state.
        TaggedPropertiesPanel.setProfiles(this.panel, TaggedPropertiesPanel.profilesOf(this.panel));
    }

    /**
     * A one-character input is XORed with 55 before decode runs; other lengths pass through.
     */
    private static char[] xorEncode(String text) {
        char[] buffer = text.toCharArray();
        if (buffer.length == 1) {
            buffer[0] ^= 55;
        }

        return buffer;
    }

    // Unmasks a string constant with a repeating five-value XOR key.
    private static String decode(char[] buffer) {
        int n = buffer.length;

        for(int i = 0; n > i; ++i) {
            int k;
            switch (i % 5) {
                case 0:
                    k = 48;
                    break;
                case 1:
                    k = 78;
                    break;
                case 2:
                    k = 70;
                    break;
                case 3:
                    k = 31;
                    break;
                default:
                    k = 55;
            }

            buffer[i] = (char)(buffer[i] ^ (char)k);
        }

        return (new String(buffer)).intern();
    }
}
