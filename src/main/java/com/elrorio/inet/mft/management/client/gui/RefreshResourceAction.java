package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.JTable;

/**
 * The action of a domain's resources ({@link DomainResourcesItem}) that needs a selected resource and no
 * domain: the server checks the connection to the selected resource ({@link WebDavConnectionTester},
 * the only resource request that names no domain); the outcome is shown.
 */
final class RefreshResourceAction extends ContextAction {

    /** The action's name, description and message keys are unknown (empty). */
    private static final String nameKey = "";
    private static final String descriptionKey = "";
    private static final String titleKey = "";
    private static final String messageKey = "";

    private final JTable table;
    private final ResourceModel model;

    RefreshResourceAction(EventContext context, JTable table, ResourceModel model) {
        super(context, nameKey, descriptionKey);
        Assert.notNull(table);
        this.table = table;
        Assert.notNull(model);
        this.model = model;
    }

    public void actionPerformed(ActionEvent event) {
        int row = table.getSelectedRow();
        // With no row selected the action does nothing.
        if (row == -1) {
            return;
        }
        // The selected row is a view index; the sorter maps it to the model row, so a sorted table
        // still picks the right resource.
        ResourceDescriptor descriptor = model.getItem(((TableSorter) table.getModel()).modelIndex(row));
        // Any throwable, runtime errors included, becomes an error event; the notification shows
        // only when the test returned normally.
        try {
            new WebDavConnectionTester(context, descriptor).test();
            new Notification(context, titleKey, messageKey, JOptionPane.INFORMATION_MESSAGE).show(descriptor);
        } catch (Throwable t) {
            new ErrorEvent(context, t, true).fire();
        }
    }
}
