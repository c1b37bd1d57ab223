/*
 * Opens an ActionEditorDialog on the action context of the selected row in an action table, and
 * writes the edited context back unless the dialog was canceled. configure must supply the bean
 * class and the properties before the action runs, since they are passed to the dialog as they
 * stand.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.reflection.ObjectProperty;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

/**
 * Edits the action context of the selected row of an action table in an {@link ActionEditorDialog}.
 */
final class EditReportAction extends ContextAction {

    // resource keys of the label and its mnemonic: hidden like those of the sibling actions
    private static final String name = "";
    private static final String description = "";

    private final JTable table;
    private Class beanClass;
    private ObjectProperty[] properties;

    public EditReportAction(EventContext context, JTable table) {
        super(context, name, description);
        Assert.notNull(table);
        this.table = table;
    }

    public void configure(Class beanClass, ObjectProperty[] properties) {
        Assert.notNull(beanClass);
        this.beanClass = beanClass;
        Assert.notNull(properties);
        this.properties = properties;
    }

    public void actionPerformed(ActionEvent event) {
        int row = table.getSelectedRow();
        if (row == -1) {
            return;
        }
        // The row is used without conversion, so the table's model must be an ActionTableModel
        // itself rather than a sorter around one.
        ActionTableModel model = (ActionTableModel) table.getModel();
        ActionEditorDialog dialog =
                new ActionEditorDialog(context, model.getActionContext(row), beanClass, properties);
        dialog.setVisible(true);
        dialog.dispose();
        // The dialog is read after it was shown and disposed; a canceled edit leaves the row
        // unchanged.
        if (!dialog.isCanceled()) {
            model.setActionContext(row, dialog.getActionContext());
        }
    }
}
