/*
 * Starts the service selected in a DomainServicePanel after a fixed sequence of checks. It asks
 * ClientOptions whether the descriptor's class has an action class, then whether the
 * ServiceStartupGuard for the panel's item is ready, then whether a descriptor is selected. A
 * failed check ends the action, with a notice in the first case. Otherwise a permission request is
 * dispatched and the start dialog runs. The panel then refreshes its descriptor, a StringEvent
 * with the item name goes to handlers, and the guard's launch action runs.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

class ServiceSaveAction
    extends ContextAction
{
    private final DomainServicePanel serviceSource;
    /**
     * Entries 2 and 3 label the action, entries 0 and 1 form the unsupported notice, and entries 4
     * and 5 form the permission notice.
     */
    private static final String[] messages = new String[] {
        decodeChars(toCharBuffer("")),
        decodeChars(toCharBuffer("")),
        decodeChars(toCharBuffer("")),
        decodeChars(toCharBuffer("")),
        decodeChars(toCharBuffer("")),
        decodeChars(toCharBuffer(""))
    };

    public ServiceSaveAction(EventContext context, DomainServicePanel serviceSource)
    {
        super(context, messages[2], messages[3]);
        Assert.notNull(serviceSource);
        this.serviceSource = serviceSource;
    }


    public void actionPerformed(ActionEvent e)
    {
        try {
            if (!checkSupported()) {
                return;
            }
            ServiceStartupGuard startupGuard = new ServiceStartupGuard(context, serviceSource.getItemName());
            boolean started = startupGuard.isReady();
            if (!started) {
                return;
            }
            ServiceDescriptor descriptor = serviceSource.getSelectedDescriptor();
            if (descriptor == null) {
                return;
            }
            // Dispatched before the dialog, so a PermissionException stops the start before it
            // runs; that case is shown as a notification instead of an error.
            new ServicePermissionRequest(context, descriptor, serviceSource).dispatch();
            new ServiceStartDialog(context, serviceSource.getItemName(), descriptor).run();
            // The panel is refreshed only after the dialog returns, and only then are handlers
            // told that the named item changed.
            serviceSource.updateDescriptor();
            new StringEvent(context, serviceSource.getItemName()).notifyHandlers();
            // The guard's launch action runs last, after the start and the notification of
            // handlers.
            startupGuard.runLaunchAction();
        } catch(PermissionException pe) {
            new Notification(context, messages[4], messages[5], 2).show();
        } catch (Throwable e2) {
            // Any other failure in the sequence, including one from checkSupported, is reported
            // through an ErrorEvent.
            new ErrorEvent(context, e2, true).fire();
        }
    }

    private boolean checkSupported()
        throws Throwable
    {
        ClientOptions options = ClientOptions.load(context);
        ServiceDescriptor descriptor = serviceSource.getSelectedDescriptor();
        // The descriptor's runtime class decides support; when a class is unsupported, the notice
        // shows the descriptor's text and the license type.
        if (!options.hasActionClass(descriptor.getClass())) {
            showUnsupported(descriptor.toString(), options.getLicense().getType());
            return false;
        }
        return true;
    }

    private void showUnsupported(String what, String edition) {
        // The descriptor text and the edition are passed to the notification as arguments, in that
        // order.
        new Notification(context, messages[0], messages[1]).show(new Object[] {
            what, edition
        });
    }

    private static char[] toCharBuffer(String str) {
        char[] buf = str.toCharArray();
        if (buf.length == 1) {
            buf[0] ^= 0x25;
        }
        return buf;
    }

    // Removes the repeating XOR mask from a stored string.
    private static String decodeChars(char[] buf) {
        for (int i = 0, len; i < (len = buf.length); i++) {
            buf[i] = (char)(buf[i] ^ (i % 5 == 0 ? 93 : (i % 5 == 1 ? 92 : (i % 5 == 2 ? 1 : (i % 5 == 3 ? 66 : 37)))));
        }
        return (new String(buf)).intern();
    }

}
