/*
 * Applies the log and syslog service configuration held by a LogServicesPanel. On trigger it
 * validates the panel and checks that client options allow the class of each present descriptor.
 * It then waits on a startup guard, dispatches a permission request and runs a log task. After
 * that it runs the syslog dialog to completion, commits the panel's changes and finally runs the
 * guard's launch action. A permission failure produces a notification, and any other failure
 * becomes an error event.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.audit.syslog.SyslogServiceDescriptor;
import com.elrorio.inet.mft.subsystems.audit.syslog.SyslogServiceDialog;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

class ApplyServiceConfigAction extends ContextAction {

    /**
     * Supplies descriptors, configuration and item name, and receives applyChanges after a
     * successful run.
     */
    private final LogServicesPanel model;

    private static final String[] labels = {
            decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")),
    };

    public ApplyServiceConfigAction(EventContext context, LogServicesPanel model) {
        // labels[3] and labels[2] are passed to ContextAction in that order.
        super(context, labels[3], labels[2]);
        Assert.notNull(model);
        this.model = model;
    }

    public void actionPerformed(ActionEvent event) {
        if (!model.isConfigurationCorrect()) {
            return;
        }
        try {
            // Each early return from here on leaves the panel's changes unapplied and nothing
            // dispatched.
            if (!checkDescriptorTypes()) return;
            ServiceStartupGuard startupGuard = new ServiceStartupGuard(context, model.getItemName());
            if (!startupGuard.isReady()) {
                return;
            }
            ServiceDescriptor log = model.getLogDescriptor();
            SyslogServiceDescriptor syslog = model.getSyslogDescriptor();
            LogConfiguration logConfig = model.getLogConfiguration();
            // The syslog descriptor may still be null here; only the log descriptor and its
            // configuration are required.
            if (log == null || logConfig == null) {
                return;
            }
            // Dispatched before the log task, so a PermissionException stops the sequence before
            // any task runs.
            new ServicePermissionRequest(context, log, model).dispatch();
            LogTask logTask = new LogTask(context, model.getItemName(), log, logConfig);
            logTask.execute3();
            SyslogServiceDialog syslogDialog =
                    new SyslogServiceDialog(context, model.getItemName(), syslog);
            // applyChanges runs only if this returns normally; an exception here skips both
            // applyChanges and the launch action.
            syslogDialog.runAndWait();
            model.applyChanges();
            // Runs last, after the changes are committed.
            startupGuard.runLaunchAction();
        } catch (PermissionException e) {
            // Permission failures get a notification instead of the generic error event.
            new Notification(context, labels[0], labels[1], 2).show();
        } catch (Throwable throwable) {
            // Catches Throwable, so Errors are reported as error events too instead of propagating
            // from actionPerformed.
            new ErrorEvent(context, throwable, true).fire();
        }
    }

    /**
     * Short-circuits: when the log descriptor fails, the syslog descriptor is not checked and only
     * one notification appears.
     */
    private boolean checkDescriptorTypes() throws Throwable {
        ClientOptions clientOptions = ClientOptions.load(context);
        return checkDescriptorType(clientOptions, model.getLogDescriptor())
                && checkDescriptorType(clientOptions, model.getSyslogDescriptor());
    }

    /**
     * A null descriptor passes. Otherwise its class must be allowed by the client options, or a
     * notification naming the descriptor and the license type is shown.
     */
    private boolean checkDescriptorType(ClientOptions clientOptions, ServiceDescriptor descriptor) {
        if(descriptor != null && !clientOptions.hasActionClass(descriptor.getClass())) {
            showTypeError(descriptor.toString(), clientOptions.getLicense().getType());
            return false;
        }
        return true;
    }

    private void showTypeError(String type, String licenseType) {
        // The descriptor text and the license type are the message arguments, in that order.
        new Notification(context, labels[5], labels[4]).show(new Object[] {type, licenseType});
    }

    /**
     * Turns the text into a char array, and XORs a one-character input with a constant before
     * decodeChars runs.
     */
    private static char[] toCharBuffer(String encoded) {
        char[] array = encoded.toCharArray();
        if (array.length == 1) {array[0] ^= 't';}
        return array;
    }

    // Decodes an obfuscated string constant.
    private static String decodeChars(char[] array) {
        // XORs each char in place with a five-entry key, cycled by index modulo 5, then interns
        // the result.
        for (int i = 0, l = array.length; l > i; i++) {
            array[i] = (char) (array[i] ^ (new int[] {82, 24, 94, 86, 116})[i % 5]);
        }
        return new String(array).intern();
    }
}
