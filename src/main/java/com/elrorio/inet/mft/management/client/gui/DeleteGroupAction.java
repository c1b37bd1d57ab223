/*
 * Deletes the group selected in a sorted table from a host after the user confirms. The selected
 * view row is mapped to a model index, and the group is taken from a copy of the model's array. A
 * DeleteGroupTask removes the group on the host, and only then is the table model given the
 * shortened list. Accounts looked up for the host that were in the group then have their group
 * name cleared, and any failure is reported as an ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.TableSorter;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;

final class DeleteGroupAction extends ContextAction {
    
    // private/protected static final: -------------------------------------

    private static final String nameKey = decode(xorChars(""));
    private static final String descriptionKey = decode(xorChars(""));
    private static final String confirmKey = decode(xorChars(""));
    private static final String confirmMessageKey = decode(xorChars(""));

    
    // private: ------------------------------------------------------------

    private final JTable table;
    private final GroupTableModel groups;
    private final String host;

    
    // public: -------------------------------------------------------------

    public DeleteGroupAction(EventContext eventContext, String host, JTable table, GroupTableModel groups) {
        super(eventContext, nameKey, descriptionKey);
        Assert.notNull(table);
        this.table = table;
        Assert.notNull(groups);
        this.groups = groups;
        Assert.notNull(host);
        this.host = host;
    }

    public void actionPerformed(ActionEvent ignore) {
        int mode = AbstractPropertyPanel.instanceCount;
        // Returns -1 when no row is selected, and then the action does nothing.
        int index = table.getSelectedRow();
        if (index == -1) return;
        // View rows differ from model rows when sorted, and the cast requires the table's model to
        // be a TableSorter or it throws ClassCastException.
        index = ((TableSorter) table.getModel()).modelIndex(index);
        // Copies into an ArrayList because the list from Arrays.asList has a fixed size and its
        // remove would throw UnsupportedOperationException.
        List groupList = new ArrayList(Arrays.asList(groups.getGroups()));
        Group group = (Group) groupList.remove(index);
        // Cancelling here leaves the table model unchanged, because only the copy was shortened.
        if (!confirm(group)) return;
        try {
            new DeleteGroupTask(context, host, group.getName()).runTask();
            // Runs only after the delete task returns, so if the task throws, the table still
            // shows the group.
            groups.setGroups((Group[]) groupList.toArray(new Group[groupList.size()]));
            Account[] accounts = new AccountLookupEvent(context, host).dispatch().getAccounts();
            for (int i = 0; i < accounts.length; i++) {
                Account account = accounts[i];
                // The group's name is on the left of equals, so accounts with a null group name
                // simply fail to match.
                if (group.getName().equals(account.getGroupName()))
                    account.setGroupName(null);
                if (mode != 0) break;
            }
        } catch (Throwable ex) {
            // Catches Throwable, so task, lookup and model errors all end in the same error
            // report.
            new ErrorEvent(context, ex, true).fire();
        }
    }
    
    private boolean confirm(Group group) {
        // The group name is passed to show as the argument for the confirmation message.
        return new Confirmation(context, confirmKey, confirmMessageKey).show(group.getName());
    }
    private static char[] xorChars(String data) {
        char[] s = data.toCharArray();
        // Only a one-character input is XORed here; longer inputs pass to decode unchanged.
        if (s.length == 1) s[0] ^= 0x12;
        return s;
    }
    
    // XOR-decodes an encoded string constant
    private static String decode(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            // XORs each character with one of five values picked by its index modulo 5, in place.
            chars[i] ^= i % 5 == 0 ? 0x5E : i % 5 == 1 ? 0x03 : i % 5 == 2 ? 0x54 : i % 5 == 3 ? 0x16 : 0x12;
        }
        return new String(chars).intern();
    }


}
