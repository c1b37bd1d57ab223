/*
 * Shows the accounts of one named service in a sortable single-selection table, with buttons for
 * select, edit, delete, refresh and remove actions. An AccountRegistry holds the data and is
 * shared by the table and every action. The constructor binds the panel to the event context for
 * AccountLookupEvent and StringEvent, then calls handleAction directly so the list loads before
 * the constructor returns. Lookups for this name get the registry's accounts, and a StringEvent
 * for this name reloads them. unbindListeners undoes both bindings.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.tools.Informer;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

final class AccountsPanel extends ContextPanel implements ResultEventHandler, ServiceEventHandler2 {
   private final String name;
   private final AccountRegistry registry;
   private final JTable table;
   private final Action selectAction;
   private final Action editAction;
   private final Action deleteAction;
   private final Action refreshAction;
   private final Action removeAction;
   /**
    * Four strings, each unmasked once when the class loads: indexes 0 and 1 are the layout
    * constraints for the table and button areas, 2 is the panel title, and 3 is the resource key
    * for the row-count message in getInfo.
    */
   private static final String[] labels = new String[]{decodeChars(toCharBuffer("")), decodeChars(toCharBuffer("")), decodeChars(toCharBuffer("")), decodeChars(toCharBuffer(""))};

   public AccountsPanel(EventContext context, String name, AccountTemplateModel templateModel) {
      super(context);
      this.name = name;
      // The registry must exist before the table and the actions, since all of them are built on
      // this one instance.
      this.registry = new AccountRegistry(this.context);
      this.table = new JTable(this.registry);
      this.selectAction = new AccountSelectionAction(this.context, name, this.registry, templateModel);
      this.editAction = new EditAccountQuotaAction(this.context, name, this.table, this.registry);
      // Edit, delete and remove start disabled because no row is selected yet; the static
      // accessors below give package code a way to switch them.
      this.editAction.setEnabled(false);
      this.deleteAction = new DeleteAccountAction2(this.context, name, this.table, this.registry);
      this.deleteAction.setEnabled(false);
      this.refreshAction = new AccountStatsAction(this.context, name, this.registry);
      this.removeAction = new DeleteAccountAction(this.context, name, this.table, this.registry);
      this.removeAction.setEnabled(false);
      (new Informer(this)).registerComponent(this.table);
      this.configureTable();
      this.layoutComponents();
      // Binding happens before the first load, and the load is a direct call rather than a fired
      // event, so it runs synchronously in the constructor.
      this.context.bind(AccountLookupEvent.class, this);
      this.context.bind(StringEvent.class, this);
      this.handleAction(new StringEvent(this.context, this.name));
   }

   public String getInfo() {
      // Returns null when there are no rows; otherwise formats labels[3] with the count, so 5 rows
      // produce a resource string built with the argument 5.
      int rowCount = this.registry.getRowCount();
      return rowCount == 0 ? null : (new StringResource(this.context, labels[3], new Integer(rowCount))).toString();
   }

   public void handleResult(AccountLookupEvent event) {
      // The context may deliver lookups for other names; only the one matching this panel's name
      // is answered.
      if (event.getName().equals(this.name)) {
         event.setAccounts(this.registry.getAccounts());
      }
   }

   public void handleAction(StringEvent event) {
      if (event.getName().equals(this.name)) {
         try {
            // The registry is touched only after load returns, so a failing load leaves the
            // previous rows in place and is reported as an ErrorEvent instead of being thrown.
            AccountListTask task = (new AccountListTask(this.context, this.name)).load();
            this.registry.setAccounts(task.getAccounts());
            this.registry.setAccountMap(task.getAccountMap());
         } catch (Throwable exception) {
            (new ErrorEvent(this.context, exception, true)).fire();
         }

      }
   }

   public Action getSelectAction() {
      return this.selectAction;
   }

   public Action getRefreshAction() {
      return this.refreshAction;
   }

   public String getTitle() {
      return this.toString();
   }

   public String toString() {
      return labels[2];
   }

   /**
    * Removes exactly the two bindings made in the constructor.
    */
   public void unbindListeners() {
      this.context.unbind(AccountLookupEvent.class, this);
      this.context.unbind(StringEvent.class, this);
   }

   private void configureTable() {
      // 0 is ListSelectionModel.SINGLE_SELECTION, so at most one row can be selected.
      this.table.getSelectionModel().setSelectionMode(0);
      this.table.setIntercellSpacing(new Dimension(0, 0));
      this.table.getTableHeader().setReorderingAllowed(false);
      // The table is first built on the registry, then its model is replaced by a TableSorter
      // wrapping that registry, so table.getModel() returns the sorter from here on.
      this.table.setModel(new TableSorter(this.registry, this.table.getTableHeader()));
      // Keeps the third column narrow; the registry must therefore provide at least three columns.
      this.table.getColumnModel().getColumn(2).setMinWidth(10);
      this.table.getColumnModel().getColumn(2).setPreferredWidth(10);
      this.table.getSelectionModel().addListSelectionListener(new TableSelectionListener2(this));
   }

   private void layoutComponents() {
      this.setLayout(new BorderLayout());
      this.add(this.createTablePanel(), labels[0]);
      this.add(this.createButtonsPanel(), labels[1]);
   }

   private JComponent createTablePanel() {
      JPanel panel = new JPanel(new BorderLayout());
      panel.add(new JScrollPane(this.table), labels[0]);
      panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 0, 12));
      return panel;
   }

   private JPanel createButtonsPanel() {
      JPanel rightButtons = UITools.createButtonsPanel(new JButton[]{new JButton(this.selectAction), new JButton(this.editAction), new JButton(this.deleteAction)}, 2);
      JPanel leftButtons = UITools.createButtonsPanel(new JButton[]{new JButton(this.refreshAction), new JButton(this.removeAction)}, 0);
      // Refresh and remove form the left group and select, edit and delete the right group, placed
      // side by side in one horizontal panel.
      JPanel panel = UITools.createHorizontalPanel(new JComponent[]{leftButtons, rightButtons}, 17, false);
      panel.setBorder(UITools.createRecommendedBorder());
      return panel;
   }

   /**
    * Static accessors give package code access to the table and to the three actions that start
    * disabled.
    */
   static JTable getTable(AccountsPanel panel) {
      return panel.table;
   }

   static Action getEditAction(AccountsPanel panel) {
      return panel.editAction;
   }

   static Action getDeleteAction(AccountsPanel panel) {
      return panel.deleteAction;
   }

   static Action getRemoveAction(AccountsPanel panel) {
      return panel.removeAction;
   }

   // Strings are stored XOR-masked; these two helpers unmask them.
   private static char[] toCharBuffer(String value) {
      char[] chars = value.toCharArray();
      if (chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 2);
      }

      return chars;
   }

   /**
    * Each char is XORed in place with a key picked by index % 5; for example index 7 gives 7 % 5 =
    * 2 and uses the third key. The array passed in is overwritten, and the result is interned so
    * equal strings share one instance.
    */
   private static String decodeChars(char[] chars) {
      char[] buffer = chars;
      int length = chars.length;

      for(int index = 0; length > index; ++index) {
         char[] target = buffer;
         int position = index;
         char current = buffer[index];
         byte key;
         switch(index % 5) {
         case 0:
            key = 69;
            break;
         case 1:
            key = 50;
            break;
         case 2:
            key = 2;
            break;
         case 3:
            key = 119;
            break;
         default:
            key = 2;
         }

         current = (char)(current ^ key);
         target[position] = current;
      }

      return (new String(buffer)).intern();
   }
}
