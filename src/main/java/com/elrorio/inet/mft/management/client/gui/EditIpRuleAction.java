/*
 * Edits the IP access rule in the selected table row through a dialog and writes the result back
 * into the table model. It works as a loop. After each confirmed edit, the new rule is accepted if
 * it equals the original or is not already in the model. Otherwise a notification naming the
 * clashing address mask is shown and the same dialog opens again. Cancelling leaves the model
 * unchanged.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class EditIpRuleAction extends ContextAction {

    private static final String name = encode(prepare(""));
    private static final String description = encode(prepare(""));
    private static final String notificationTitle = encode(prepare(""));
    private static final String notificationMessage = encode(prepare(""));

    private JTable table;

    public EditIpRuleAction(EventContext context, JTable table) {
        super(context, name, description);
        Assert.notNull(table);
        this.table = table;
    }

    public void actionPerformed(ActionEvent e) {
        int rowIndex = table.getSelectedRow();
        // With no row selected, getSelectedRow gives -1 and the action does nothing.
        if (rowIndex == -1) {
            return;
        }
        // The cast requires the table to have been built with an IPAccessRuleTableModel.
        IPAccessRuleTableModel model = (IPAccessRuleTableModel)table.getModel();
        IPAccessRule rule = model.getRule(rowIndex);
        IPAccessRuleDialog dlg = new IPAccessRuleDialog(context, rule);
        // Repeats until the user cancels or enters a rule that does not clash with another row.
        for (;;) {
            if (showEditDialog(dlg)) {
                return;
            }
            IPAccessRule updatedRule = dlg.getRule();
            // Checking against the original first lets an unchanged rule be saved, even though
            // containsRule would find it in its own row.
            if (rule.equals(updatedRule) || !model.containsRule(updatedRule)) {
                model.replaceRule(rowIndex, updatedRule);
                return;
            }
            new Notification(context, notificationTitle, notificationMessage, 0)
                    .show(updatedRule.getAddressMask());
        }

    }

    /**
     * Returns true when the dialog reports it was cancelled; dispose runs after setVisible returns
     * and before the flag is read.
     */
    private boolean showEditDialog(IPAccessRuleDialog dlg) {
        dlg.setVisible(true);
        dlg.dispose();
        return dlg.isCanceled();
    }

    private static char[] prepare(String s) {
        // Only a one-character input is changed before masking; others pass through as they are.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x3e;
        }
        return chars;
    }

    // XOR-masks the string constants with a five-value key
    private static String encode(char[] chars) {
        // The key is picked by position modulo 5, so character 5 uses the same key as character 0.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 42;
                    break;
                case 1:
                    key = 11;
                    break;
                case 2:
                    key = 115;
                    break;
                case 3:
                    key = 101;
                    break;
                default:
                    key = 62;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // The interned result is shared with any equal string constant.
        return new String(chars).intern();
    }
}
