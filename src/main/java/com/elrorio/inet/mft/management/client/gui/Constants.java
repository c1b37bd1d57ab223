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
 * order them.
 */
public final class Constants extends ContextPanel {

    public static int mode;

    private final IpAccessRuleTableModel model;
    private final JTable table;

    public Constants(EventContext context, IPAccessRule[] rules) {
        super(new BorderLayout(), context);
        model = new IpAccessRuleTableModel(this.context, rules);
        table = new JTable(model);
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getTableHeader().setReorderingAllowed(false);

        JPanel buttons = UITools.createHorizontalPanel(new JComponent[] {
                UITools.createButtonsPanel(new JButton[] {
                        new JButton(new AddIpRuleAction(this.context, table)),
                        new JButton(new IPAccessRuleEditAction(this.context, table)),
                        new JButton(new RemoveAccessRuleAction(this.context, table))}, 0),
                UITools.createButtonsPanel(new JButton[] {
                        new JButton(new DeleteRuleAction(this.context, table, true)),
                        new JButton(new MoveDownAction(this.context, table, true))}, 2)}, 17, false);
        buttons.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));

        add(new JScrollPane(table), BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
    }

    public IPAccessRule[] getRules() {
        return model.getRules();
    }
}
