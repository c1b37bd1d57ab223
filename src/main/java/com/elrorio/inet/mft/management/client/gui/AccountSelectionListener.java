/*
 * Keeps the edit and delete actions of an ObjectTablePanel in step with the row selected in its
 * account table. On each selection change, the edit action is enabled whenever any row is
 * selected. The delete action is also blocked for the account whose name equals protectedName,
 * ignoring case. The listener reaches the owner's table, table model and actions through static
 * accessors on ObjectTablePanel.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.gui.tools.TableSorter;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class AccountSelectionListener
    implements ListSelectionListener
{
    final ObjectTablePanel owner;
    /**
     * Computed once at class load; the delete check in valueChanged compares each selected account
     * name against it.
     */
    private static final String protectedName = decodeString(seedChars(""));

    AccountSelectionListener(ObjectTablePanel owner)
    {
        this.owner = owner;
    }


    public void valueChanged(ListSelectionEvent e)
    {
        int idx = ObjectTablePanel.getTable(owner).getSelectedRow();
        // JTable reports -1 when no row is selected.
        boolean enabled = idx != -1;
        ObjectTablePanel.getEditAction(owner).setEnabled(enabled);
        if (!enabled)
        {
            // With no selection both actions are disabled and the model lookup is skipped, since
            // there is no row to read.
            ObjectTablePanel.getDeleteAction(owner).setEnabled(false);
            return;
        }
        // The view row is mapped through the TableSorter to the model row, so a sorted table still
        // yields the account the user sees; the cast fails if the table's model is not a
        // TableSorter.
        int modelIdx = ((TableSorter)ObjectTablePanel.getTable(owner).getModel()).modelIndex(idx);
        AccountTemplate list = ObjectTablePanel.getTableModel(owner).getTemplate(modelIdx);
        String name = list.getName();
        ObjectTablePanel.getDeleteAction(owner).setEnabled(enabled && !name.equalsIgnoreCase(protectedName));

    }

    private static char[] seedChars(String str) {
        char[] buf = str.toCharArray();
        if (buf.length == 1) {
            buf[0] = (char)(82 ^ buf[0]);
        }
        return buf;
    }

    // Removes the repeating XOR mask from a stored string.
    private static String decodeString(char[] buf) {
        for (int i = 0, len; i < (len = buf.length); i++) {
            buf[i] = (char)(buf[i] ^ (i % 5 == 0 ? 1 : (i % 5 == 1 ? 117 : (i % 5 == 2 ? 11 : (i % 5 == 3 ? 38 : 82)))));
        }
        return (new String(buf)).intern();
    }

}
