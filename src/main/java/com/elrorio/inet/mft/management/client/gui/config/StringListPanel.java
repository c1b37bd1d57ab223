/*
 * Edits an array of strings through a table backed by StringListTableModel, with five row actions
 * shown as buttons below it; getValues returns the model's current rows. The constructor creates
 * the model, the table and every action before configureTable and layoutComponents, because both
 * of these use them. All actions except addAction start disabled. A RowSelectionListener that is
 * given the panel reaches the table and the actions through the static accessors.
 */
package com.elrorio.inet.mft.management.client.gui.config;

import com.elrorio.inet.mft.management.client.gui.DeleteRuleAction;
import com.elrorio.inet.mft.management.client.gui.MoveDownAction;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

class StringListPanel extends ContextPanel {

    private static final String[] strings;
    private final StringListTableModel model;
    private final JTable table;

    static {
        strings = new String[]{decode(toChars("")), decode(toChars("")), decode(toChars(""))};
    }

    public StringListPanel(EventContext context, String[] values) {
        super(context);
        model = new StringListTableModel(this.context, values);
        table = new JTable(model);

        // The action fields are final and declared near the end of the class, so each must be
        // assigned exactly once here. Every action is given the same table it works on.
        editAction = new DeleteRuleAction(this.context, table, true);
        deleteAction = new MoveDownAction(this.context, table, true);
        addAction = new AddRowAction(this.context, table);
        moveUpAction = new EditRowAction(this.context, table);
        moveDownAction = new DeleteRowAction(this.context, table);

        configureTable();
        layoutComponents();
    }

    public String[] getValues() {
        return model.getRows();
    }

    @Override
    public String toString() {
        return new StringResource(context, strings[2]).toString();
    }

    private void configureTable() {
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setIntercellSpacing(new Dimension(0, 0));
        table.getTableHeader().setReorderingAllowed(false);
        // The listener is given the panel itself rather than the actions, so it has to read them
        // through the static accessors.
        table.getSelectionModel().addListSelectionListener(new RowSelectionListener(this));
    }

    private void layoutComponents() {
        // Nothing is selected when the panel is built, so only addAction starts out enabled.
        editAction.setEnabled(false);
        deleteAction.setEnabled(false);
        moveUpAction.setEnabled(false);
        moveDownAction.setEnabled(false);

        setLayout(new BorderLayout());

        // strings[0] and strings[1] are the BorderLayout constraints for the table's scroll pane
        // and for the button row.
        add(new JScrollPane(table), strings[0]);
        add(createButtonPanel(), strings[1]);
        setBorder(UITools.createRecommendedBorder());
    }

    private JPanel createButtonPanel() {
        JPanel editPanel;
        JPanel buttonPanel;
        // addAction, moveUpAction and moveDownAction go into one button group and editAction and
        // deleteAction into another; the groups are built with the second arguments 2 and 0.
        JPanel movePanel = UITools.createButtonsPanel(new JButton[]{
            new JButton(addAction),
            new JButton(moveUpAction),
            new JButton(moveDownAction)
        }, 2);

        editPanel = UITools.createButtonsPanel(new JButton[]{
            new JButton(editAction),
            new JButton(deleteAction)
        }, 0);

        // The editAction/deleteAction group is placed to the left of the other group and anchored
        // west. The 12-pixel top border keeps the buttons apart from the table.
        buttonPanel = UITools.createHorizontalPanel(
                new JComponent[]{editPanel, movePanel},
                GridBagConstraints.WEST,
                false);
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return buttonPanel;
    }

    // Accessors used by the row selection listener
    static JTable getTable(StringListPanel panel) {
        return panel.table;
    }

    static Action getEditAction(StringListPanel panel) {
        return panel.editAction;
    }

    static Action getDeleteAction(StringListPanel panel) {
        return panel.deleteAction;
    }

    static Action getMoveUpAction(StringListPanel panel) {
        return panel.moveUpAction;
    }

    static Action getMoveDownAction(StringListPanel panel) {
        return panel.moveDownAction;
    }

    private final Action editAction;
    private final Action deleteAction;
    private final Action addAction;
    private final Action moveUpAction;
    private final Action moveDownAction;

    /**
     * A one-character input is XORed with 28 first. decode then XORs every character by its index
     * modulo 5, so index 1 uses 125, and interns the result.
     */
    private static char[] toChars(String string) {
        char[] result = string.toCharArray();
        if (result.length == 1) {
            result[0] ^= 28;
        }
        return result;
    }

    private static String decode(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            chars[i] ^= i % 5 == 0 ? 75 : i % 5 == 1 ? 125 : i % 5 == 2 ? 92 : i % 5 == 3 ? 7 : 28;
        }
        return new String(chars).intern();
    }

    /**
     * These return the same table and actions as the get accessors above, under different names.
     */
    static JTable tableOf(StringListPanel panel) {
        return panel.table;
    }

    static Action editActionOf(StringListPanel panel) {
        return panel.editAction;
    }

    static Action deleteActionOf(StringListPanel panel) {
        return panel.deleteAction;
    }

    static Action moveUpActionOf(StringListPanel panel) {
        return panel.moveUpAction;
    }

    static Action moveDownActionOf(StringListPanel panel) {
        return panel.moveDownAction;
    }
}
