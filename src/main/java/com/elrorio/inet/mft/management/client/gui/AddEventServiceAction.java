/*
 * Checks that the license allows event-service descriptors, then opens a
 * ServiceDescriptorTaskDialog for the panel's item, seeded with the panel's current triggers, and
 * reloads the panel's triggers afterward. A license without that descriptor class gets a
 * notification naming the license type instead. Any failure, including loading the options, is
 * reported through an ErrorEvent rather than thrown.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.EventServiceDescriptor;
import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

class AddEventServiceAction extends ContextAction {
    private final DomainTriggersPanel panel;

    /**
     * Four decoded texts: entries 0 and 1 are the title and message of the unsupported-edition
     * notification, and entries 2 and 3 are the action's name and tooltip.
     */
    private static final String[] strings = {
            decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer(""))};

    public AddEventServiceAction(EventContext context, DomainTriggersPanel panel){
        super(context, strings[2], strings[3]);
        Assert.notNull(panel);
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        try {
            // The license check comes first, so no dialog opens for an unsupported edition.
            if (!isSupported()) {
                return;
            }
            Trigger[] triggers = panel.getTriggers();
            new ServiceDescriptorTaskDialog(context, panel.getItemName(), new EventServiceDescriptor(triggers)).runTask();
            // The reload runs only if runTask returns without throwing, so the panel then shows
            // the triggers as they stand after the dialog.
            panel.loadTriggers();
        } catch (Throwable t) {
            new ErrorEvent(context, t, true).fire();
        }
    }

    private boolean isSupported() throws Throwable {
        ClientOptions options = ClientOptions.load(context);
        // Support depends on whether the loaded client options list EventServiceDescriptor as an
        // allowed action class.
        if (!options.hasActionClass(EventServiceDescriptor.class)) {
            notifyUnsupported(options.getLicense().getType());
            return false;
        }
        return true;
    }

    private void notifyUnsupported(String edition) {
        // The edition string is passed to show to fill the notification message.
        new Notification(context, strings[0], strings[1], 0).show(edition);
    }


    private static char[] toCharBuffer(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 34;
        }
        return chars;
    }

    private static String decodeChars(char[] chars) {
        for (int i = 0, size = chars.length; i < size; ++i) {
            // Each char is XORed with a key chosen by its index mod 5; for example, index 6 falls
            // in case 1 and uses '?'.
            switch (i % 5) {
                case 0:  chars[i] ^= '\n';
                    break;
                case 1:  chars[i] ^= '?';
                    break;
                case 2:  chars[i] ^= '\u0011';
                    break;
                case 3:  chars[i] ^= 'x';
                    break;
                default: chars[i] ^= '\"';
            }
        }
        return new String(chars).intern();
    }
}
