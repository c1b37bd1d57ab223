/*
 * Tests the connection described by an SftpResourcePanel's current settings. Nothing happens
 * unless the panel reports its input correct. If the descriptor uses credentials, they are asked
 * for in a CredentialsDialog and written into the descriptor, and a cancel stops the action. The
 * test runs through WebDavConnectionTester; success shows a notification, and any throwable is
 * reported as an ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.SftpResourceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

final class TestConnectionAction2 extends ContextAction {

    // private static final: -----------------------------------------------------
    
    private static final String nameKey = decode(xorChars(""));
    private static final String descriptionKey = decode(xorChars(""));
    private static final String successMessageKey = decode(xorChars(""));
    private static final String successKey = decode(xorChars(""));
    private static final String successTitleKey = decode(xorChars(""));
    private static final String failureKey = decode(xorChars(""));


    // private: ------------------------------------------------------------

    private final SftpResourcePanel resource;

    // public: -------------------------------------------------------------

    public TestConnectionAction2(EventContext eventContext, SftpResourcePanel resource) {
        super(eventContext, nameKey, descriptionKey);
        // A null panel is rejected, so actionPerformed can call it without checks.
        Assert.notNull(resource);
        this.resource = resource;
    }

    public void actionPerformed(ActionEvent e) {
        if(!resource.isCorrect()) return;
        // Requires the panel to return an SftpResourceDescriptor, or the cast throws
        // ClassCastException.
        SftpResourceDescriptor descriptor = (SftpResourceDescriptor) resource.getResourceDescriptor();
        if(descriptor.getUsingCredentials()) {
            CredentialsDialog dialog = new CredentialsDialog(context);
            // confirmCredentials returns true on cancel, which ends the action before any test
            // runs.
            if (confirmCredentials(dialog)) return;
            // The entered username and password are stored on the descriptor object before the
            // test uses it.
            descriptor.setUsername(dialog.getUsername());
            descriptor.setPassword(dialog.getPassword());
        }
        try {
            new WebDavConnectionTester(context, descriptor).test();
            // Reached only if test returns without throwing.
            new Notification(context, successTitleKey, successMessageKey, 1).show();
        } catch (Throwable ex) {
            new ErrorEvent(context, ex, true).fire();
        }
    }


    // private: ------------------------------------------------------------

    private boolean confirmCredentials(CredentialsDialog dialog) {
        // Shows the dialog, then disposes it; the cancel state is read afterwards from the dialog
        // itself.
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }
    
    private static char[] xorChars(String data) {
        char[] s = data.toCharArray();
        if (s.length == 1) s[0] ^= 0x5D;
        return s;
    }
    
    // XOR-decodes an encoded string constant
    private static String decode(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            // XORs each character in place with one of five values picked by its index modulo 5.
            chars[i] ^= i % 5 == 0 ? 0x6B : i % 5 == 1 ? 0x75 : i % 5 == 2 ? 0x01 : i % 5 == 3 ? 0x63 : 0x5D;
        }
        return new String(chars).intern();
    }
}
