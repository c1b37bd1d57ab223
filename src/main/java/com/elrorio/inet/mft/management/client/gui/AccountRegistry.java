/*
 * Holds three independent pieces of state: the ordered account rows, a login-to-quota map and the
 * set of logins that are logged in. Each row shows login, group, owner and a logged-in flag, and
 * that flag is looked up in the login set on every read. Every method that touches the mutable
 * state is synchronized on the model. Each mutator fires the matching table event so that
 * listening views repaint. The column count and titles come from a static key array resolved once
 * when the class loads.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.common.AccountTransferQuota;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

/**
 * Table model behind the user list: the accounts of a service, their transfer
 * quotas (by login) and which of them are logged in now.
 */
final class AccountRegistry extends AbstractTableModel {
    private final EventContext context;
    private final List rows = new ArrayList();
    /**
     * Not final: setAccountMap swaps in the caller's map object itself, so later changes made
     * through that map show up in getQuota.
     */
    private Map accountMap = new HashMap();
    /**
     * A set, so a login repeated in setUsers counts once.
     */
    private final Set users = new HashSet();

    private static final String[] columnKeys = new String[]{
            decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer(""))};

    public AccountRegistry(EventContext context) {
        Assert.notNull(context);
        this.context = context;
    }

    public synchronized Account[] getAccounts() {
        return (Account[]) rows.toArray(new Account[rows.size()]);
    }

    public synchronized void setAccounts(Account[] accounts) {
        Assert.notNull(accounts);
        rows.clear();
        // Replaces the rows wholesale and keeps the order of the array.
        rows.addAll(Arrays.asList(accounts));
        fireTableDataChanged();
    }

    public synchronized void setAccountMap(Map accountMap) {
        Assert.notNull(accountMap);
        this.accountMap = accountMap;
        fireTableDataChanged();
    }

    public synchronized void setUsers(String[] logins) {
        Assert.notNull(logins);
        users.clear();
        users.addAll(Arrays.asList(logins));
        fireTableDataChanged();
    }

    public synchronized Account getAccount(int index) {
        return (Account) rows.get(index);
    }

    public synchronized void setAccount(int index, Account account) {
        Assert.notNull(account);
        rows.set(index, account);
        fireTableRowsUpdated(index, index);
    }

    public synchronized AccountTransferQuota getQuota(int index) {
        // Returns null when the map holds no quota for the row's login; a bad index throws before
        // the map is read.
        return (AccountTransferQuota) accountMap.get(getAccount(index).getLogin());
    }

    public synchronized void add(Account account) {
        Assert.notNull(account);
        rows.add(account);
        // The new row is always last: with 3 rows before the call, the event covers row 3 only.
        fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
    }

    public synchronized void remove(int index) {
        // A bad index throws here, before any event is fired.
        rows.remove(index);
        fireTableRowsDeleted(index, index);
    }

    public synchronized int indexOf(Account account) {
        // Matching uses the list's equals comparison, so this returns -1 when no row matches.
        return rows.indexOf(account);
    }

    public synchronized boolean contains(Account account) {
        return rows.contains(account);
    }

    public int getColumnCount() {
        return columnKeys.length;
    }

    public synchronized int getRowCount() {
        return rows.size();
    }

    public String getColumnName(int columnIndex) {
        return new StringResource(context, columnKeys[columnIndex]).toString();
    }

    public Class getColumnClass(int columnIndex) {
        // Column 3, the logged-in flag, is typed Boolean so that a JTable renders it as a check
        // box; all other columns are text.
        return columnIndex == 3 ? Boolean.class : String.class;
    }

    public synchronized Object getValueAt(int rowIndex, int columnIndex) {
        Account account = (Account) rows.get(rowIndex);
        switch (columnIndex) {
            case 0:
                return account.getLogin();
            case 1:
                return account.getGroupName();
            case 2:
                return account.getOwner();
            case 3:
                return Boolean.valueOf(users.contains(account.getLogin()));
            default:
                // Only columns 0 to 3 exist, matching the four column keys.
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * A text of exactly one character is also XORed with 0x2b here, before decodeChars runs.
     */
    private static char[] toCharBuffer(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x2b);
        }
        return chars;
    }

    /**
     * XORs each char in place with one of five keys, chosen by its position modulo 5, then interns
     * the result.
     */
    private static String decodeChars(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 0x3e;
                    break;
                case 1:
                    key = 0x51;
                    break;
                case 2:
                    key = 0x17;
                    break;
                case 3:
                    key = 0x6c;
                    break;
                default:
                    key = 0x2b;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
