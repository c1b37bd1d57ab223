package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

/**
 * Edits the selected resource of a domain in a {@link ResourceDialog}; the changed resource is
 * stored on the server, then listed in place of the old one.
 */
final class EditResourceAction extends ContextAction {

    // resource keys of the label and its mnemonic: hidden like those of the sibling resource actions
    private static final String name = "";
    private static final String description = "";

    private final String domainName;
    private final JTable table;
    private final ResourceModel model;

    public EditResourceAction(EventContext context, String domainName, JTable table, ResourceModel model) {
        super(context, name, description);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(table);
        this.table = table;
        Assert.notNull(model);
        this.model = model;
    }

    public void actionPerformed(ActionEvent event) {
        int row = table.getSelectedRow();
        if (row == -1) {
            return;
        }
        // Sorting makes view rows differ from model rows, so the row is mapped through the sorter
        // before the model is read.
        int index = ((TableSorter) table.getModel()).modelIndex(row);
        ResourceDialog dialog = new ResourceDialog(context, model.getItem(index));
        dialog.setVisible(true);
        dialog.dispose();
        if (dialog.isCanceled()) {
            return;
        }
        ResourceDescriptor descriptor = dialog.getDescriptor();
        try {
            // The server store comes first. The list changes only if it succeeds; a failure keeps
            // the old entry and reports the error.
            new StoreResourceTask(context, domainName, descriptor).startAndWait();
            // The entry is removed and added again, so the edited resource may end up at another
            // model index.
            model.removeItem(index);
            model.add(descriptor);
        } catch (Throwable t) {
            new ErrorEvent(context, t, true).fire();
        }
    }
}
