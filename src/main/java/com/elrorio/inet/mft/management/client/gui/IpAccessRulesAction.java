/*
 * Lets the user edit the IP access rules of the item shown in an IPAccessPanel. It first checks
 * that client options allow the IP access service descriptor class. It then shows the current
 * rules in a task dialog that runs to completion, and has the panel fetch the rules again. Any
 * failure, including a failed options load, is fired as an error event.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.IPAccessServiceDescriptor;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

class IpAccessRulesAction extends ContextAction {

    private final IPAccessPanel rulesSource;

    private static final String[] labels = {
            decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")),
    };

    public IpAccessRulesAction(EventContext context, IPAccessPanel rulesSource) {
        super(context, labels[2], labels[3]);
        Assert.notNull(rulesSource);
        this.rulesSource = rulesSource;
    }

    public void actionPerformed(ActionEvent event) {
        try {
            // When the check fails, a notification has already been shown, so the method just
            // returns.
            if(!checkServiceDescriptor()) return;
            IPAccessRule[] rules = rulesSource.getRules();
            new IpAccessRulesTaskDialog(context, rulesSource.getItemName(), rules).runAndWait();
            // Reloads only after the dialog has finished, and is skipped if the dialog throws.
            rulesSource.fetchRules();
        } catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
        }
    }

    private boolean checkServiceDescriptor() throws Throwable {
        ClientOptions clientOptions = ClientOptions.load(context);
        // Checks the fixed IPAccessServiceDescriptor class, not any descriptor instance held by
        // the panel.
        if(!clientOptions.hasActionClass(IPAccessServiceDescriptor.class)) {
            showTypeMismatch(clientOptions.getLicense().getType());
            return false;
        }
        return true;
    }

    private void showTypeMismatch(String licenseType) {
        // The license type is the single message argument.
        new Notification(context, labels[0], labels[1], 0).show(licenseType);
    }

    /**
     * Turns the text into a char array, and XORs a one-character input with a constant before
     * decodeChars runs.
     */
    private static char[] toCharBuffer(String encoded) {
        char[] array = encoded.toCharArray();
        if (array.length == 1) {array[0] ^= 'I';}
        return array;
    }

    // Decodes an obfuscated string constant.
    private static String decodeChars(char[] array) {
        // XORs each char in place with a five-entry key, cycled by index modulo 5, then interns
        // the result.
        for (int i = 0, l = array.length; l > i; i++) {
            array[i] = (char) (array[i] ^ (new int[] {102, 124, 83, 112, 73})[i % 5]);
        }
        return new String(array).intern();
    }
}
