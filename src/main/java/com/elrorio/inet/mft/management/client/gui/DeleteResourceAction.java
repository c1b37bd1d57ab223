/*
 * Deletes the resource selected in a sorted table after the user confirms. The selected view row
 * is mapped to a model row, and the matching ResourceDescriptor is shown in a confirmation. On
 * approval, a DeleteResourceTask removes the resource by name under ownerName, and then the row is
 * dropped from the ResourceModel. Failures are reported as an ErrorEvent instead of propagating
 * out of the action.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class DeleteResourceAction
    extends ContextAction
{
    private final JTable table;
    private final ResourceModel resourceModel;
    /**
     * Passed to DeleteResourceTask with every delete; the constructor rejects null, as it does for
     * the table and model.
     */
    private final String ownerName;

    /**
     * Entries 0 and 1 go to the ContextAction constructor; entries 2 and 3 go to the confirmation
     * dialog.
     */
    private static final String[] messages = new String[] {
        decodeChars(toCharBuffer("")),
        decodeChars(toCharBuffer("")),
        decodeChars(toCharBuffer("")),
        decodeChars(toCharBuffer(""))
    };

    public DeleteResourceAction(EventContext context, String ownerName, JTable table, ResourceModel resourceModel)
    {
        super(context, messages[1], messages[0]);
        Assert.notNull(table);
        this.table = table;
        Assert.notNull(ownerName);
        this.ownerName = ownerName;
        Assert.notNull(resourceModel);
        this.resourceModel = resourceModel;
    }


    public void actionPerformed(ActionEvent e2)
    {
        int idx = table.getSelectedRow();
        // With nothing selected the action returns at once rather than prompting.
        if (idx == -1) {
            return;
        }
        // Converts the view row through the TableSorter so the descriptor matches the row the user
        // sees.
        int modelIdx = ((TableSorter)table.getModel()).modelIndex(idx);
        ResourceDescriptor descriptor = resourceModel.getItem(modelIdx);
        boolean yes = confirmDelete(descriptor);
        if (!yes) {
            return;
        }
        try {
            // The model row is removed only after the synchronous task returns; if the task
            // throws, the row stays and the error is reported.
            new DeleteResourceTask(context, ownerName, descriptor.getName()).executeSync();
            resourceModel.removeItem(modelIdx);
        } catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
        }
    }

    private boolean confirmDelete(ResourceDescriptor descriptor) {
        // Returns the dialog's answer; the descriptor is handed to the dialog as its argument.
        return new Confirmation(context, messages[2], messages[3]).show(
            descriptor
        );
    }

    private static char[] toCharBuffer(String str) {
        char[] buf = str.toCharArray();
        if (buf.length == 1) {
            buf[0] = (char)(29 ^ buf[0]);
        }
        return buf;
    }

    // Removes the repeating XOR mask from a stored string.
    private static String decodeChars(char[] buf) {
        for (int i = 0, len; i < (len = buf.length); i++) {
            buf[i] = (char)(buf[i] ^ (i % 5 == 0 ? 24 : (i % 5 == 1 ? 113 : (i % 5 == 2 ? 103 : (i % 5 == 3 ? 53 : 29)))));
        }
        return (new String(buf)).intern();
    }

}
