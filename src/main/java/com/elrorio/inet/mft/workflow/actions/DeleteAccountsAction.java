/*
 * Deletes accounts of the inherited domain that match configured conditions. execute dispatches an
 * AccountListEvent, keeps accounts that are expired or disabled according to two flags, and
 * deletes each one by dispatching an AccountDeleteEvent with its login. When deleteOwnedAccounts
 * is set, delete recurses into accounts whose owner equals the deleted login, fetching a fresh
 * list at each level. All three flags default to false, and in that case the predicate accepts no
 * account.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.datastore.AccountDeleteEvent;
import com.elrorio.inet.mft.datastore.AccountListEvent;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.ArrayIterator;
import com.elrorio.util.collections.FilterIterator;
import com.elrorio.util.collections.Predicate;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;

import java.util.Iterator;

public class DeleteAccountsAction extends AbstractAction {
    private static final String DESCRIPTION = decodeToString(toXorChars(""));
    /**
     * Three BooleanField descriptors, each with false as its boolean argument. Unlike the file
     * actions, this table has no LOG_ACTION_DESCRIPTOR.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = {
            new PropertyDescriptor(decodeToString(toXorChars("")), false, new BooleanField()),
            new PropertyDescriptor(decodeToString(toXorChars("")), false,new BooleanField()),
            new PropertyDescriptor(decodeToString(toXorChars("")), false,new BooleanField())
    };

    private boolean deleteExpired;
    private boolean deleteDisabled;
    private boolean deleteOwnedAccounts;

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public boolean getDeleteExpired() {
        return deleteExpired;
    }

    public void setDeleteExpired(boolean value) {
        deleteExpired = value;
    }

    public boolean getDeleteDisabled() {
        return deleteDisabled;
    }

    public void setDeleteDisabled(boolean value) {
        deleteDisabled = value;
    }

    public boolean getDeleteOwnedAccounts() {
        return deleteOwnedAccounts;
    }

    public void setDeleteOwnedAccounts(boolean value) {
        deleteOwnedAccounts = value;
    }

    @Override
    protected void execute() throws Exception {
        // The AccountListEvent for the selection is dispatched once, before any account is
        // deleted.
        for (Iterator i = Algorithms.copyIf(new AccountListEvent(domain).dispatch().getAccounts(), new Predicate() {
            public boolean accepts(final Object o) {
                Account account = (Account) o;
                // && binds tighter than ||, so an account matches if it is expired and
                // deleteExpired is set, or if it is disabled and deleteDisabled is set. For
                // example, an expired but enabled account with only deleteDisabled set is kept.
                return account.isExpired() && getDeleteExpired()
                        || !account.isEnabled() && getDeleteDisabled();
            }
        }).iterator(); i.hasNext();) {
            delete((Account) i.next());
        }
    }

    private void delete(Account account) {
        // The account is deleted first, so the owned-account search below runs on a list fetched
        // after this deletion.
        new AccountDeleteEvent(domain, account.getLogin()).dispatch();

        if (getDeleteOwnedAccounts()) {
            // Recursion is depth-first: each owned account is deleted, then its own owned
            // accounts, and every level dispatches a new AccountListEvent through getChildren.
            for (Iterator i = getChildren(account); i.hasNext();) {
                delete((Account) i.next());
            }
        }
    }

    // Accounts owned by the given account.
    private Iterator getChildren(final Account account) {
        return FilterIterator.adapt(ArrayIterator.iterator(
                new AccountListEvent(domain).dispatch().getAccounts()),
                new Predicate() {
                    public boolean accepts(final Object o) {
                        // The parent login is the receiver of equals, so an account with a null
                        // owner simply fails the test.
                        return account.getLogin().equals(((Account) o).getOwner());
                    }
                });
    }

    // Undoes the XOR scrambling of the string constants.
    private static char[] toXorChars(String s) {
        char[] raw = s.toCharArray();
        if (raw.length == 1) {
            // The XOR with 0x1A applies only to single-character input.
            raw[0] ^= 0x1A;
        }
        return raw;
    }

    /**
     * Masks cycle through 56, 61, 87, 82 and 26 by index mod 5, and the decoded text is interned.
     */
    private static String decodeToString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 56;
                    break;

                case 1:
                    mask = 61;
                    break;

                case 2:
                    mask = 87;
                    break;

                case 3:
                    mask = 82;
                    break;

                default:
                    mask = 26;
                    break;
            }
            chars[i] ^= mask;
        }

        return new String(chars).intern();
    }

}
