/*
 * Ctrl+O action that first runs a StopAllDomainsTask to completion and then hands over to a
 * FourthMenuAction for the same ManagementClient. The follow-up runs only after the stop task
 * finishes without throwing; a failure in either step is reported as an ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ManagementClient;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

final class StartSessionAction extends ContextAction {
    private static final String nameKey =
            decodeChars(toCharBuffer(""));
    private static final String descriptionKey =
            decodeChars(toCharBuffer(""));

    /**
     * Passed on to the follow-up action; the constructor rejects null.
     */
    private final ManagementClient owner;

    public StartSessionAction(EventContext eventContext, ManagementClient owner) {
        super(eventContext, nameKey, descriptionKey);
        // The Ctrl+O shortcut is registered on the action itself.
        setAccelerator(KeyEvent.VK_O, InputEvent.CTRL_MASK);

        Assert.notNull(owner);
        this.owner = owner;

    }

    public void actionPerformed(ActionEvent actionEvent) {
        try {
            StopAllDomainsTask worker =
                    new StopAllDomainsTask(context);
            // This must finish before the next step; a Throwable here skips FourthMenuAction
            // entirely.
            worker.runToCompletion();

            FourthMenuAction nextAction =
                    new FourthMenuAction(context, owner);
            // Called directly with a null event, so the follow-up action must not depend on its
            // ActionEvent.
            nextAction.actionPerformed(null);
        } catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
        }
    }

    /**
     * Only one-char inputs receive an XOR at this stage.
     */
    private static char[] toCharBuffer(String text) {
        char[] c = text.toCharArray();

        if (c.length == 1) {
            c[0] ^= 0x31;
        }

        return c;
    }

    /**
     * XORs each char with the key value for its index modulo 5, then interns the string.
     */
    private static String decodeChars(char[] c) {
        for (int i = 0, length = c.length; i < length; i++) {
            switch (i % 5) {
                case 0:
                    c[i] ^= 122;
                    break;
                case 1:
                    c[i] ^= 86;
                    break;
                case 2:
                    c[i] ^= 89;
                    break;
                case 3:
                    c[i] ^= 63;
                    break;
                default:
                    c[i] ^= 49;
            }
        }
        return new String(c).intern();
    }
}
