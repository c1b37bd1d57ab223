/*
 * Context action that lets the user pick a resource descriptor, checks the license, stores the
 * resource through a task and adds it to the target model. actionPerformed loops on one dialog
 * until the user cancels, picks nothing, or an import succeeds. A license refusal or a failed
 * store shows the dialog again.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ResourceServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

final class ResourceImportAction extends ContextAction {

    private final ResourceModel target;
    private final String serviceName;

    /**
     * Indices: 1 is the action name, 0 its description, 2 and 3 the duplicate notice title and
     * message, 5 and 4 the license notice title and message.
     */
    private static final String labels[];

    static {
        labels = (new String[] { decodeChars(toCharBuffer("")),
                decodeChars(toCharBuffer("")), decodeChars(toCharBuffer("")),
                decodeChars(toCharBuffer("")), decodeChars(toCharBuffer("")),
                decodeChars(toCharBuffer(""))});
    }

    public ResourceImportAction(EventContext context, String serviceName, ResourceModel target) {
        super(context, labels[1], labels[0]);
        Assert.notNull(serviceName);
        this.serviceName = serviceName;
        Assert.notNull(target);
        this.target = target;
    }

    public void actionPerformed(ActionEvent ae) {
        boolean flag = PanelProviderRegistry.flag;
        ResourceDescriptorDialog dialog = new ResourceDescriptorDialog(context);
        do {
            if (runSelectionDialog(dialog)) {
                return;
            }
            ResourceDescriptor descriptor = dialog.getResourceDescriptor();
            if (descriptor == null) {
                return;
            }
            // A descriptor already in the model is reported; with flag false the loop restarts and
            // the dialog is shown again, otherwise the import goes ahead.
            if (target.contains(descriptor)) {
                new Notification(context, labels[2], labels[3], JOptionPane.ERROR_MESSAGE).show(descriptor);
                if (!flag) {
                    continue;
                }
            }
            // The license is checked before storing, and && skips the store when it fails; the
            // model is only updated after the task finishes without error.
            if (checkResourceService() && importResource(descriptor)) {
                target.add(descriptor);
                return;
            }
        }
        while (true);
    }

    // Shows the dialog and tells whether it was canceled.
    private boolean runSelectionDialog(ResourceDescriptorDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    /**
     * Runs StoreResourceTask to completion; any Throwable becomes an error event and a false
     * result, which sends the loop back to the dialog.
     */
    private boolean importResource(ResourceDescriptor descriptor) {
        try {
            (new StoreResourceTask(context, serviceName, descriptor)).startAndWait();
        }
        catch (Throwable t) {
            new ErrorEvent(context, t, true).fire();
            return false;
        }
        return true;
    }

    /**
     * Returns false both when the license does not allow ResourceServiceDescriptor, shown with the
     * license type, and when loading the options throws.
     */
    private boolean checkResourceService() {
        try {
            ClientOptions options = ClientOptions.load(context);
            if (!options.isAllowed(ResourceServiceDescriptor.class)) {
                new Notification(context, labels[5], labels[4], JOptionPane.ERROR_MESSAGE).show(options
                        .getLicense().getType());
                return false;
            }
        }
        catch (Throwable t) {
            new ErrorEvent(context, t, true).fire();
            return false;
        }
        return true;
    }

    // Decodes obfuscated string constants in two steps.
    private static char[] toCharBuffer(String s) {
        char test[] = s.toCharArray();
        if (test.length == 1) {
            int decoder = 111;
            test[0] ^= decoder;
        }
        return test;
    }

    private static String decodeChars(char chars[]) {
        int i = 0;
        for (int j = chars.length; i < j; i++)
            chars[i] ^= new int[] { 80, 90, 57, 5, 111 }[i % 5];

        return (new String(chars)).intern();
    }
}
