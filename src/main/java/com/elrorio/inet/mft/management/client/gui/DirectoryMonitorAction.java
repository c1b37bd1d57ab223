/*
 * Lets the user define a directory monitor for a named item and registers it in a
 * DirectoryMonitorTableModel once it has run. actionPerformed repeats a StandardDialog around a
 * DirectoryMonitorPanel. Each confirmed entry is checked for a duplicate in the registry, then
 * checked against the client options for monitor-service support, then run as a
 * DirectoryMonitorTask. The monitor is added to the registry only after that task completes
 * without throwing, and failures are reported before the dialog is shown again.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DirectoryMonitorServiceDescriptor;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

final class DirectoryMonitorAction extends ContextAction
{
    private final DirectoryMonitorTableModel monitorRegistry;
    private final String monitorName;

    public DirectoryMonitorAction(EventContext context, String name, DirectoryMonitorTableModel registry)
    {
        super(context, actionName, actionDescription);

        Assert.notNull(registry);

        monitorRegistry = registry;

        Assert.notNull(name);

        monitorName = name;
    }

    public void actionPerformed(ActionEvent event)
    {
        // Read once per action: when false, a duplicate monitor sends the user back to the dialog;
        // when true, it proceeds after the notice.
        boolean flag = DirectoryMonitorsItem.enabled;

        DirectoryMonitorPanel panel = new DirectoryMonitorPanel(context, monitorName);
        StandardDialog dialog =
            new StandardDialog(null, new StringResource(context, dialogTitle).toString(), panel, context);

        while (!showDialog(dialog))
        {
            // Each confirmed pass builds a new monitor from the panel's current input.
            DirectoryMonitor monitor = panel.createMonitor();

            if (monitorRegistry.containsMonitor(monitor))
            {
                showMonitorName(monitor);

                if (!flag)
                {
                    continue;
                }
            }

            try
            {
                // If the service is unsupported, the action ends without adding anything and
                // without showing the dialog again.
                if (!checkServiceAvailable())
                {
                    return;
                }

                DirectoryMonitorTask task = new DirectoryMonitorTask(context, monitorName, monitor);
                // Blocks until the task finishes, so the registry is updated only for a monitor
                // that ran; if the task throws, addMonitor is skipped.
                task.runAndWait();

                monitorRegistry.addMonitor(monitor);

                return;
            }
            catch (Throwable t)
            {
                // Any Throwable, including one from loading the options, is reported, and the loop
                // shows the dialog again.
                new ErrorEvent(context, t, true).fire();
            }
        }
    }

    private boolean showDialog(StandardDialog dialog)
    {
        dialog.setVisible(true);
        dialog.dispose();

        return dialog.isCanceled();
    }

    private void showMonitorName(DirectoryMonitor monitor)
    {
        new Notification(context, notificationTitle, notificationMessage).show(monitor.getName());
    }

    /**
     * Loads the client options on every call and checks that they include the directory monitor
     * service descriptor class; when it is absent, the license type is shown in an error notice.
     */
    private boolean checkServiceAvailable() throws Throwable
    {
        ClientOptions options = ClientOptions.load(context);

        if (!options.hasActionClass(DirectoryMonitorServiceDescriptor.class))
        {
            showUnsupportedType(options.getLicense().getType());

            return false;
        }

        return true;
    }

    private void showUnsupportedType(String type)
    {
        new Notification(context, errorTitle, errorMessage, JOptionPane.ERROR_MESSAGE).show(type);
    }

    private static char[] toCharBuffer(String s)
    {
        char[] buffer = s.toCharArray();
        if (buffer.length == 1)
        {
            buffer[0] ^= 0x72;
        }
        return buffer;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decodeChars(char[] array)
    {
        for (int i = 0, l = array.length; i < l; i++)
        {
            char k;
            switch (i % 5)
            {
            case 0:
                k = 0x38;
                break;
            case 1:
                k = 0x73;
                break;
            case 2:
                k = 0x65;
                break;
            case 3:
                k = 0x11;
                break;
            default:
                k = 0x72;
                break;
            }
            array[i] ^= k;
        }
        return String.valueOf(array).intern();
    }

    private static final String actionName = decodeChars(toCharBuffer(""));

    private static final String dialogTitle = decodeChars(toCharBuffer(""));

    private static final String actionDescription = decodeChars(toCharBuffer(""));

    private static final String notificationTitle = decodeChars(toCharBuffer(""));

    private static final String notificationMessage = decodeChars(toCharBuffer(""));

    private static final String errorTitle = decodeChars(toCharBuffer(""));

    private static final String errorMessage = decodeChars(toCharBuffer(""));
}
