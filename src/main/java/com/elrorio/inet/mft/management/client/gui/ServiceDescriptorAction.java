/*
 * Context action that tests the datastore service described by a DBStoreConfigPanel. It reads the
 * descriptor only after the panel reports its input correct, runs a TestDatastoreServiceTask
 * synchronously, and then shows a success notice or fires an error event. Its four texts come from
 * the static block.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

class ServiceDescriptorAction
        extends ContextAction {

    private static final String successTitle;
    private static final String successMessage;
    private static final String actionDescription;
    private static final String actionName;

    private final DBStoreConfigPanel selector;

    public ServiceDescriptorAction(EventContext context, DBStoreConfigPanel selector) {
        super(context, actionName, actionDescription);
        this.selector = selector;
    }

    public void actionPerformed(ActionEvent ae) {
        // An incorrect form ends the action with no task started and no message from this method.
        if (!selector.isCorrect()) {
            return;
        }
        ServiceDescriptor descriptor = selector.getDescriptor();
        try {
            new TestDatastoreServiceTask(context, descriptor).startAndWait();
            // Reached only if startAndWait returned without throwing, so the success notice never
            // follows a failed test.
            new Notification(context, successTitle, successMessage, JOptionPane.INFORMATION_MESSAGE).show();
        }
        catch (Throwable throwable) {
            new ErrorEvent(context, throwable, true).fire();
        }
    }

    static {
        successTitle = decodeChars(toCharBuffer(""));
        successMessage = decodeChars(toCharBuffer(""));
        actionDescription = decodeChars(toCharBuffer(""));
        actionName = decodeChars(toCharBuffer(""));
    }

    // Decodes obfuscated string constants in two steps.
    private static char[] toCharBuffer(String s) {
        char test[] = s.toCharArray();
        if (test.length == 1) {
            int decoder = 42;
            test[0] ^= decoder;
        }
        return test;
    }

    /**
     * Each char is XORed in place with the repeating five-entry key by index modulo 5, and the
     * result is interned.
     */
    private static String decodeChars(char chars[]) {
        int i = 0;
        for (int j = chars.length; i < j; i++)
            chars[i] ^= new int[] { 27, 24, 52, 18, 42 }[i % 5];

        return (new String(chars)).intern();
    }
}
