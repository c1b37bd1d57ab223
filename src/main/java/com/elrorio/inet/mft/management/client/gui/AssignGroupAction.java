/*
 * Swing action that edits which accounts belong to the group selected in a table. It maps the
 * selected view row to a Group and fetches every account of the VFS through an AccountLookupEvent.
 * It then opens a GroupAccountsDialog seeded with the ungrouped accounts and the group's current
 * members. Unless the dialog reports cancel, each chosen account is saved through an AccountSaver
 * with its new group name, and any failure is fired as an ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.TableSorter;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JTable;

/**
 * Internal class.
*/
final class AssignGroupAction extends ContextAction {

  private final JTable table;
  private final GroupTableModel groupList;
  private final String vfsName;

  public AssignGroupAction(EventContext context, JTable table, 
      String vfsName, GroupTableModel groupList) {
    super(context, nameKey, descriptionKey);
    Assert.notNull(table);
    this.table = table;
    Assert.notNull(groupList);
    this.groupList = groupList;
    Assert.notNull(vfsName);
    this.vfsName = vfsName;    
  }

  public void actionPerformed(ActionEvent event) {
    int selected = table.getSelectedRow();
    if(selected == -1) {
      return;
    }
    // The table's model must be a TableSorter; its modelIndex turns the sorted view row into the
    // index used in groupList's array, so the right Group is picked even when the view is sorted.
    final TableSorter sorter = (TableSorter)table.getModel();
    int modelIndex = sorter.modelIndex(selected);
    final Group group = (Group)new ArrayList(
        Arrays.asList(groupList.getGroups())).get(modelIndex);
    final AccountLookupEvent lookupEvent = 
        new AccountLookupEvent(context, vfsName);
    final Account[] accounts = lookupEvent.dispatch().getAccounts();
    final GroupAccountsDialog dialog = new GroupAccountsDialog(
        context, group, 
        ungroupedAccounts(accounts), accountsInGroup(group, accounts));
    // The dialog is disposed once setVisible returns, and its cancel flag and selections are read
    // afterwards.
    dialog.setVisible(true);
    dialog.dispose();
    if(dialog.isCanceled()) {
      return;
    }
    try {
      // Accounts in the first set get their group cleared before the second set gets this group's
      // name, so an account present in both ends up in the group.
      assignGroup(null, dialog.getSelectedAccounts());
      assignGroup(group.getName(), dialog.getSelectedGroups());
    } catch (Throwable e) {
        new ErrorEvent(context, e, true).fire();
    }
  }

  /**
   * Saves a copy with the new group name first and updates the in-memory account only after
   * runTask returns, so a failed save leaves that account as it was; a null group leaves the
   * account with no group name, which ungroupedAccounts counts as ungrouped.
   */
  private void assignGroup(String group, Set accounts) throws Throwable {
    for(Iterator itr = accounts.iterator(); itr.hasNext();) {
      final Account account = (Account)itr.next();
      final Account copy = new Account(account);
      copy.setGroupName(group);
      new AccountSaver(context, vfsName, copy).runTask();
      account.setGroupName(group);
    }
  }

  /**
   * Matches by name equality; an account with a null group name never matches, because equals is
   * called on the group's name.
   */
  private Account[] accountsInGroup(Group group, Account[] accounts) {
    final List result = new ArrayList();
    for(int i = 0; i < accounts.length; ++i) {
      final Account account = accounts[i];
      if(group.getName().equals(account.getGroupName())) {
        result.add(account);
      }
    }
    return (Account[])result
        .toArray(new Account[result.size()]);
  }

  private Account[] ungroupedAccounts(Account[] accounts) {
    final List result = new ArrayList();
    for(int i = 0; i < accounts.length; ++i) {
      final Account account = accounts[i];
      if(account.getGroupName() == null) {
        result.add(account);
      }
    }
    return (Account[])result
        .toArray(new Account[result.size()]);
  }
  
  private static char[] toCharBuffer(String s) {
    char ch[] = s.toCharArray();
    if(ch.length == 1)
    {
      char _tmp = ch[0];
      ch[0] = (char)(_tmp ^ 15);
    }
    return ch;
  }

  // XOR-decodes an obfuscated string with a five-key cycle
  private static String decodeChars(char ach[])
  {
    for(int i = ach.length; --i >= 0;)
    {
      char c = ach[i];
      int j;
      switch(i % 5)
      { 
      case 0: 
        j = 69;
        break; 
      case 1: 
        j = 107;
        break; 
      case 2: 
        j = 41;
        break; 
      case 3: 
        j = 3;
        break; 
      default: 
        j = 15;
        break;
      }
      ach[i] = (char)(c ^ j);
    }

    return (new String(ach)).intern();
  }
  private static final String nameKey = decodeChars(toCharBuffer(""));
  private static final String descriptionKey = decodeChars(toCharBuffer(""));
}
