/*
 * Dialog for choosing accounts and groups, with accounts on the left side of an
 * AccountSelectionPanel and groups on the right. Its title is a string resource formatted with the
 * group's name, and the chosen entries are read back from the two sides.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.Dimension;
import java.util.Set;

final class GroupAccountsDialog extends StandardDialog {

    private static final String title = decodeString(prepareChars(""));
    private static final Dimension size = new Dimension(400, 400);
    private final AccountSelectionPanel panel;

    public GroupAccountsDialog(EventContext context, Group group, Account accounts[],
            Account groups[]) {
        super(null, new StringResource(context, title).toString(group.getName()),
                new AccountSelectionPanel(context), context);
        panel = (AccountSelectionPanel) content;
        panel.setLeftAccounts(accounts);
        panel.setRightAccounts(groups);
        packed = false;
        setSize(size);
    }

    public Set getSelectedAccounts() {
        return panel.getLeftSelection();
    }

    public Set getSelectedGroups() {
        return panel.getRightSelection();
    }

    // Decodes obfuscated string constants in two steps.
    private static char[] prepareChars(String s) {
        // Only a one-char input gets the extra XOR with 122 before the shared key pass.
        char test[] = s.toCharArray();
        if (test.length == 1) {
            int decoder = 122;
            test[0] ^= decoder;
        }
        return test;
    }

    /**
     * XORs every char in place with a five-entry key picked by index modulo 5, working on the
     * array from prepareChars, then interns the result.
     */
    private static String decodeString(char chars[]) {
        int i = 0;
        for (int j = chars.length; i < j; i++)
            chars[i] ^= new int[] { 78, 113, 6, 80, 122 }[i % 5];

        return (new String(chars)).intern();
    }
}
