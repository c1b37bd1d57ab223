/*
 * Removes the selected row from a ServiceDescriptorTableModel after the user confirms. The
 * confirmation text depends on the descriptor type. FTP and SFTP descriptors get the host message,
 * filled with their host and port. HTTP and WebDAV descriptors each get their own fixed message,
 * and any other type gets the default message. Every text is resolved through StringResource with
 * the action's context, and the dialog uses the confirm title.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.WebDavServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.StringResource;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class RemoveServiceAction2 extends ContextAction {

    private static final String name = encode(prepare(""));
    private static final String hostMessage = encode(prepare(""));
    private static final String description = encode(prepare(""));
    private static final String defaultMessage = encode(prepare(""));
    private static final String webDavMessage = encode(prepare(""));
    private static final String removeTitle = encode(prepare(""));
    private static final String httpMessage = encode(prepare(""));
    private static final String confirmTitle = encode(prepare(""));
    private static final String errorTitle = encode(prepare(""));

    private JTable table;

    public RemoveServiceAction2(EventContext context, JTable table) {
        super(context, name, description);
        Assert.notNull(table);
        this.table = table;
    }

    public void actionPerformed(ActionEvent e) {
        int rowIndex = table.getSelectedRow();
        // -1 means no row is selected, so there is nothing to remove.
        if (rowIndex == -1) {
            return;
        }
        // The cast requires the table to have been built with a ServiceDescriptorTableModel.
        ServiceDescriptorTableModel model = (ServiceDescriptorTableModel)table.getModel();
        // The row is removed only if Confirmation.show returns true; declining leaves the model as
        // it was.
        if (confirmRemoval(model.getDescriptor(rowIndex))) {
            model.removeRow(rowIndex);
        }
    }

    private boolean confirmRemoval(ServiceDescriptor descriptor) {
        // Blocks on the confirmation and returns its answer directly.
        return new Confirmation(context, confirmTitle, getConfirmMessage(descriptor)).show();
    }

    private String getConfirmMessage(ServiceDescriptor descriptor) {
        // The checks run in order, and the first matching type decides the message.
        if (descriptor instanceof FtpServiceDescriptor) {
            FtpServiceDescriptor ftpDescriptor = (FtpServiceDescriptor)descriptor;
            // Host and port are joined into one string, which becomes the only argument of the
            // host message.
            String address = ftpDescriptor.getHost() + "" + ftpDescriptor.getPort();
            return new StringResource(context, hostMessage, new Object[] {address}).toString();
        }
        if (descriptor instanceof SftpServiceDescriptor) {
            SftpServiceDescriptor sftpDescriptor = (SftpServiceDescriptor)descriptor;
            // SFTP uses the same host message and argument layout as FTP.
            String address = sftpDescriptor.getHost() + "" + sftpDescriptor.getPort();
            return new StringResource(context, hostMessage, new Object[] {address}).toString();
        }
        // HTTP and WebDAV messages take no arguments.
        if (descriptor instanceof HttpServiceDescriptor) {
            return new StringResource(context, httpMessage).toString();
        }
        if (descriptor instanceof WebDavServiceDescriptor) {
            return new StringResource(context, webDavMessage).toString();
        }
        // Any descriptor not matched above, including null, gets the default message.
        return new StringResource(context, defaultMessage).toString();
    }

    private static char[] prepare(String s) {
        // Only one-character inputs are changed here; all others reach encode as they are.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x2b;
        }
        return chars;
    }

    // XOR-masks the string constants with a five-value key
    private static String encode(char[] chars) {
        // Position modulo 5 selects one of five keys for each character.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 85;
                    break;
                case 1:
                    key = 1;
                    break;
                case 2:
                    key = 34;
                    break;
                case 3:
                    key = 120;
                    break;
                default:
                    key = 43;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
