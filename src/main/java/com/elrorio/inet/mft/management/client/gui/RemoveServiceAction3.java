/*
 * Collects a service definition from a ServiceEditDialog and adds it to a table's
 * ServiceDescriptorTableModel once a ServicePermissionRequest for it dispatches without a
 * PermissionException. The dialog is shown in a loop. A refused request yields a notice whose text
 * depends on the descriptor's type, and ServiceEvent.count decides whether the user gets another
 * try or the action ends. buildPermissionMessage gives FTP and SFTP descriptors a message with
 * host and port, gives HTTP and WebDAV their own texts, and gives anything else a default.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.WebDavServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class RemoveServiceAction3 extends ContextAction
{
    private final JTable table;

    public RemoveServiceAction3(EventContext context, JTable table)
    {
        super(context, actionLabels[0], actionLabels[1]);

        Assert.notNull(table);

        this.table = table;
    }

    public void actionPerformed(ActionEvent event)
    {
        // The cast fails with ClassCastException unless the table's model is a
        // ServiceDescriptorTableModel.
        ServiceDescriptorTableModel model = (ServiceDescriptorTableModel) table.getModel();

        ServiceEditDialog dialog = new ServiceEditDialog(context);

        // Runs once per confirmed dialog; cancel exits without changes.
        for (; !showDialog(dialog); )
        {
            ServiceDescriptor descriptor = dialog.getServiceDescriptor();

            try
            {
                ServicePermissionRequest request = new ServicePermissionRequest(context, descriptor, table);
                // The table is passed along with the descriptor; only a dispatch that returns
                // normally reaches addDescriptor.
                request.dispatch();

                model.addDescriptor(descriptor);

                break;
            }
            catch (PermissionException e)
            {
                new Notification(context, removeTitle, buildPermissionMessage(descriptor)).show();

                // With count 0 the dialog is shown again; otherwise the action ends and the
                // descriptor is not added.
                if (ServiceEvent.count == 0)
                {
                    continue;
                }

                break;
            }
        }
    }

    private boolean showDialog(ServiceEditDialog dialog)
    {
        dialog.setVisible(true);
        dialog.dispose();

        // True means cancelled.
        return dialog.isCanceled();
    }

    /**
     * Checks types in the order FTP, SFTP, HTTP, WebDAV, and the first match picks the text; a
     * descriptor matching none, including null, gets defaultMessage.
     */
    private String buildPermissionMessage(ServiceDescriptor descriptor)
    {
        String message;

        if (descriptor instanceof FtpServiceDescriptor)
        {
            FtpServiceDescriptor ftpDescriptor = (FtpServiceDescriptor) descriptor;
            // Host and port together form the single argument of hostPortFormat.
            String location = ftpDescriptor.getHost() + "" + ftpDescriptor.getPort();

            message = new StringResource(context, hostPortFormat, new Object[] {location}).toString();
        }
        else if (descriptor instanceof SftpServiceDescriptor)
        {
            SftpServiceDescriptor sftpDescriptor = (SftpServiceDescriptor) descriptor;
            String location = sftpDescriptor.getHost() + "" + sftpDescriptor.getPort();

            message = new StringResource(context, hostPortFormat, new Object[] {location}).toString();
        }
        else if (descriptor instanceof HttpServiceDescriptor)
        {
            message = new StringResource(context, httpMessage).toString();
        }
        else if (descriptor instanceof WebDavServiceDescriptor)
        {
            message = new StringResource(context, webDavMessage).toString();
        }
        else
        {
            message = new StringResource(context, defaultMessage).toString();
        }

        return message;
    }

    private static char[] toCharBuffer(String s)
    {
        char[] buffer = s.toCharArray();
        if (buffer.length == 1)
        {
            buffer[0] ^= 0x6e;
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
                k = 0x37;
                break;
            case 1:
                k = 0x74;
                break;
            case 2:
                k = 0x50;
                break;
            case 3:
                k = 0x2d;
                break;
            default:
                k = 0x6e;
                break;
            }
            array[i] ^= k;
        }
        return String.valueOf(array).intern();
    }

    private static final String actionLabels[] = {
        decodeChars(toCharBuffer("")), decodeChars(toCharBuffer(""))
    };

    private static final String httpMessage = decodeChars(toCharBuffer(""));

    private static final String webDavMessage = decodeChars(toCharBuffer(""));

    private static final String removeTitle = decodeChars(toCharBuffer(""));

    private static final String hostPortFormat = decodeChars(toCharBuffer(""));

    private static final String defaultMessage = decodeChars(toCharBuffer(""));
}
