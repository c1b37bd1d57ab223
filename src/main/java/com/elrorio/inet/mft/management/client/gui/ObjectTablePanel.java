/*
 * Panel listing account templates in a sortable single-selection table with add, edit and delete
 * buttons. Edit and delete start disabled; the AccountSelectionListener receives this panel and
 * reaches the table, model and actions through the static accessors. After layout the constructor
 * fires an AccountTemplatesEvent carrying the model's current templates.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

final class ObjectTablePanel extends ContextPanel {
    private final String tableName;
    private final AccountTemplateModel tableModel;
    private final JTable table;
    private final Action addAction;
    private final Action editAction;
    private final Action deleteAction;
    /**
     * labels[0] is the panel's text; labels[1] and labels[2] are layout constraints for the
     * buttons and the table.
     */
    private static final String[] labels = { decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")) };

    public ObjectTablePanel(EventContext context, String tableName, AccountTemplateModel tableModel) {
        super(context);
        Assert.notNull(tableName);

        this.tableName = tableName;
        this.tableModel = tableModel;
        this.table = new JTable(this.tableModel);
        this.addAction = new CreateAccountAction(this.context, this.tableName, this.tableModel);
        this.editAction = new EditAccountTemplateAction(this.context, this.tableName, this.table, this.tableModel);
        // Edit and delete stay disabled until a row is selected.
        this.editAction.setEnabled(false);
        this.deleteAction = new RemoveTemplateAction(this.context, this.tableName, this.table, this.tableModel);
        this.deleteAction.setEnabled(false);

        configureTable();
        layoutComponents();

        new AccountTemplatesEvent(this.context, this.tableName, this.tableModel.getTemplates()).fire();
    }

    public String describe() {
        return toString();
    }

    @Override
    public String toString() {
        return labels[0];
    }

    private void configureTable() {
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setIntercellSpacing(new Dimension(0, 0));
        table.getTableHeader().setReorderingAllowed(false);
        // The table shows a TableSorter that wraps the template model, while the actions keep the
        // unwrapped model.
        table.setModel(new TableSorter(tableModel, table.getTableHeader()));
        // The selection listener is attached after the model swap.
        table.getSelectionModel().addListSelectionListener(new AccountSelectionListener(this));
    }

    private void layoutComponents() {
        setLayout(new BorderLayout());
        // labels[2] is the constraint both for the scroll area in this panel and for the table
        // inside it.
        add(createScrollPanel(), labels[2]);
        add(createButtonPanel(), labels[1]);
    }

    private JComponent createScrollPanel() {
        JPanel scrollPanel = new JPanel(new BorderLayout());
        scrollPanel.add(new JScrollPane(table), labels[2]);
        scrollPanel.setBorder(BorderFactory.createEmptyBorder(12, 12, 0, 12));
        return scrollPanel;
    }

    private JPanel createButtonPanel() {
        JButton[] buttons = { new JButton(addAction), new JButton(editAction), new JButton(deleteAction) };
        JPanel buttonsPanel = UITools.createButtonsPanel(buttons, 2);
        JPanel horizontalPanel = UITools.createHorizontalPanel(new JComponent[] { buttonsPanel }, 17, false);
        horizontalPanel.setBorder(UITools.createRecommendedBorder());
        return horizontalPanel;
    }

    static JTable getTable(ObjectTablePanel p) {
        return p.table;
    }

    static Action getEditAction(ObjectTablePanel p) {
        return p.editAction;
    }

    static AccountTemplateModel getTableModel(ObjectTablePanel p) {
        return p.tableModel;
    }

    static Action getDeleteAction(ObjectTablePanel p) {
        return p.deleteAction;
    }
    // Flips the first character of a single-character string before the XOR pass
    private static char[] encodeChars(String s) {
        char[] r = s.toCharArray();
        if (r.length == 1) {
            r[0] = (char)(r[0] ^ 119);
        }
        return r;
    }
    // XOR-decodes an obfuscated string constant with a five-value key
    private static String decodeString(char[] t) {
        for(int i = 0, v; (v = t.length) > i; i++) {
            t[i] = (char)(t[i] ^ (i % 5 == 0 ? 113 : i % 5 == 1 ? 38 : i % 5 == 2 ? 97 : i % 5 == 3 ? 33 : 119));
        }
        return new String(t).intern();
    }
}
