/*
 * Deletes the account selected in a sorted table after a confirmation that includes a checkbox for
 * also deleting the accounts it owns. Each deletion first runs a DeleteAccountTask against the
 * host and then removes the account from the local AccountRegistry. With the checkbox set,
 * accounts whose owner equals the deleted login are deleted in turn, recursively. Failures are
 * reported as an ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TableSorter;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTable;

final class DeleteAccountAction2 extends ContextAction {

    private static final String name = decodeChars(toCharBuffer(""));
    private static final String tooltip = decodeChars(toCharBuffer(""));
    /**
     * confirmTitle and confirmMessage are resource keys for the confirmation, and the message is
     * filled with the account login.
     */
    private static final String confirmTitle = decodeChars(toCharBuffer(""));
    private static final String confirmMessage = decodeChars(toCharBuffer(""));
    private static final String checkBoxLabel = decodeChars(toCharBuffer(""));

    private final JTable table;
    private final AccountRegistry accountModel;
    private final String hostName;

    public DeleteAccountAction2(EventContext context, String hostName, JTable table, AccountRegistry accountModel) {
        super(context, name, tooltip);
        Assert.notNull(table);
        this.table = table;
        Assert.notNull(accountModel);
        this.accountModel = accountModel;
        Assert.notNull(hostName);
        this.hostName = hostName;
    }

    public void actionPerformed(ActionEvent e) {
        // A value of -1 means no row is selected, so the action does nothing.
        int viewRow = table.getSelectedRow();
        if (viewRow == -1) {
            return;
        }
        // The cast requires the table's model to be a TableSorter. The view row is mapped to a
        // model row because sorting reorders the view while the registry is indexed by model row;
        // for example, view row 0 might be model row 3.
        int modelRow = ((TableSorter) table.getModel()).modelIndex(viewRow);

        Account account = accountModel.getAccount(modelRow);
        // Created here so its state can still be read after the confirmation closes.
        JCheckBox deleteRecurrent = new JCheckBox(new StringResource(context, checkBoxLabel).toString());
        if (!confirmDelete(account, deleteRecurrent)) {
            return;
        }

        try {
            // An exception thrown partway, for example while deleting an owned account, stops the
            // remaining deletions. Accounts already removed stay removed.
            deleteAccount(account, deleteRecurrent.isSelected());
        } catch (Throwable t) {
            new ErrorEvent(context, t, true).fire();
        }
    }

    private void deleteAccount(Account account, boolean deleteRecurrent) throws Throwable {
        boolean noop = DirectoryLookup.stopAfterFirst;

        // Deletion on the server runs before local removal, so a failed task leaves that account
        // in the registry.
        new DeleteAccountTask(context, hostName, account.getLogin()).runTask();
        removeAccount(account);

        if (deleteRecurrent) {
            // Also delete every account owned by this one
            for (Iterator it = findOwnedAccounts(account); it.hasNext(); ) {
                deleteAccount((Account) it.next(), deleteRecurrent);
                if (noop) {
                    break;
                }
            }
        }
    }

    private void removeAccount(Account account) {
        // Holds the registry lock across indexOf and remove, so the index stays valid between the
        // two calls.
        synchronized (accountModel) {
            int index = accountModel.indexOf(account);
            if (index != -1) {
                accountModel.remove(index);
            }
        }
    }

    private Iterator findOwnedAccounts(Account account) {
        boolean noop = DirectoryLookup.stopAfterFirst;
        // Copies the registry's accounts into a mutable list, so filtering does not change the
        // registry.
        List accounts = new ArrayList(Arrays.asList(accountModel.getAccounts()));
        for (Iterator it = accounts.iterator(); it.hasNext();) {
            Account curr = (Account) it.next();
            // Keeps only accounts whose owner equals the given login. Because equals is called on
            // the login, an account with a null owner is simply dropped.
            if (!account.getLogin().equals(curr.getOwner())) {
                it.remove();
            }
            if (noop) {
                break;
            }
        }
        return accounts.iterator();
    }

    private boolean confirmDelete(Account account, JComponent extra) {
        Confirmation confirmation = new Confirmation(context, confirmTitle, confirmMessage);
        confirmation.addInput(extra);
        // The login fills the confirmation message; the method returns true when the user
        // confirms.
        return confirmation.show(account.getLogin());
    }

    private static char[] toCharBuffer(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 126;
        }
        return chars;
    }

    private static String decodeChars(char[] chars) {
        for (int i = 0, size = chars.length; i < size; ++i) {
            // The keys '*', '+', 'r', 'N' and '~' cycle by index mod 5.
            switch (i % 5) {
                case 0:
                    chars[i] ^= '*';
                    break;
                case 1:
                    chars[i] ^= '+';
                    break;
                case 2:
                    chars[i] ^= 'r';
                    break;
                case 3:
                    chars[i] ^= 'N';
                    break;
                default:
                    chars[i] ^= '~';
            }
        }
        return new String(chars).intern();
    }

}
