/*
 * Edits a list of IP access rules in a single-selection table, with buttons to add, edit, remove
 * and move rules. The rules are kept in an IpAccessRuleTableModel, and getRules reads them back
 * from that model. Each button's action gets the table and works on its selected row. A
 * SelectionButtonUpdater watches the selection, and the static getters give other classes in the
 * package access to the table and the four buttons.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * The server's IP access rules: a table of the rules with the buttons that add, edit, remove and
 * order them; the selection enables the buttons that need a rule ({@link SelectionButtonUpdater}).
 */
public final class IpAccessRulesPanel extends ContextPanel {

    public static int mode;

    /**
     * The model owns the rule list, so changes made through the table's actions are what getRules
     * returns.
     */
    private final IpAccessRuleTableModel model;
    private final JTable table;
    private final JButton editButton;
    private final JButton removeButton;
    private final JButton moveUpButton;
    private final JButton moveDownButton;

    public IpAccessRulesPanel(EventContext context, IPAccessRule[] rules) {
        super(new BorderLayout(), context);
        // This uses this.context, the context that the ContextPanel constructor stores.
        model = new IpAccessRuleTableModel(this.context, rules);
        table = new JTable(model);
        // Single selection means each row-based action works on exactly one rule.
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Columns cannot be dragged, so view column indexes stay the same as the model's.
        table.getTableHeader().setReorderingAllowed(false);
        editButton = new JButton(new IPAccessRuleEditAction(this.context, table));
        removeButton = new JButton(new RemoveAccessRuleAction(this.context, table));
        moveUpButton = new JButton(new DeleteRuleAction(this.context, table, false));
        moveDownButton = new JButton(new MoveDownAction(this.context, table, false));
        SelectionButtonUpdater buttonUpdater = new SelectionButtonUpdater(this);
        table.getSelectionModel().addListSelectionListener(buttonUpdater);
        // This one call with a null event sets the buttons' initial state before any selection
        // happens, so the updater must accept a null event.
        buttonUpdater.valueChanged(null);

        JPanel buttons = UITools.createHorizontalPanel(new JComponent[] {
                UITools.createButtonsPanel(new JButton[] {
                        new JButton(new AddIpRuleAction(this.context, table)),
                        editButton,
                        removeButton}, 0),
                UITools.createButtonsPanel(new JButton[] {
                        moveUpButton,
                        moveDownButton}, 2)}, 17, false);
        // The empty border puts 12 pixels between the table above and the buttons below; the other
        // three sides get no border.
        buttons.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));

        add(new JScrollPane(table), BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
    }

    public IPAccessRule[] getRules() {
        return model.getRules();
    }

    /**
     * These package-level static getters give other classes in the package, such as the updater
     * created in the constructor, access to private fields without public accessors.
     */
    static JTable getTable(IpAccessRulesPanel panel) {
        return panel.table;
    }

    static JButton getEditButton(IpAccessRulesPanel panel) {
        return panel.editButton;
    }

    static JButton getRemoveButton(IpAccessRulesPanel panel) {
        return panel.removeButton;
    }

    static JButton getMoveUpButton(IpAccessRulesPanel panel) {
        return panel.moveUpButton;
    }

    static JButton getMoveDownButton(IpAccessRulesPanel panel) {
        return panel.moveDownButton;
    }
}
