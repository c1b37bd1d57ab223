/*
 * Shows the IP access rules of one domain in a table, with buttons and a popup menu that carry the
 * rule actions. The constructor reads the rules from the domain's IPAccessServiceDescriptor and
 * wraps them in an IPAccessRuleTableModel. It then creates eight actions, configures the table and
 * builds the layout in the inherited tabbed pane. The rules field is a separate reference that
 * fetchRules and pushRules keep in step with the model, while getRules always reads the model.
 * Four actions start disabled, and other classes in the package reach them and the table through
 * static accessors.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.IPAccessServiceDescriptor;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

public final class IPAccessPanel extends IdentifiedItem
{
  private static final String iconPath = decodeString(encodeChars(""));
  /**
   * The icon is loaded once at class initialization from a classpath resource whose path is kept
   * masked.
   */
  private static final Icon icon = new ImageIcon(IPAccessPanel.class.getClassLoader().getResource(iconPath), "");

  /**
   * A snapshot of the rules. It can differ from the model's current rules until fetchRules or
   * pushRules runs.
   */
  private IPAccessRule[] rules;

  private final IPAccessRuleTableModel rulesModel;
  private final JTable rulesTable;

  private final Action insertAction;
  private final Action editAction;
  private final Action importAction;
  private final Action deleteAction;
  private final Action exportAction;
  private final Action moveUpAction;
  private final Action moveDownAction;
  private final Action selectAllAction;

  public IPAccessPanel(EventContext context, DomainDescriptor domain)
  {
    // domain must not be null. Its name goes to the superclass and its service descriptors supply
    // the initial rules.
    super(context, domain.getName());
    int count = IPAccessPanel.count;

    this.rules = findRules(domain);
    this.rulesModel = new IPAccessRuleTableModel(this.context, this.rules);
    this.rulesTable = new JTable(rulesModel);

    // The first three actions receive this panel and the other five receive the table. Of those
    // five, all but moveUpAction are disabled in buildLayout.
    this.insertAction = new IpAccessRulesAction(this.context, this);
    this.editAction = new InvokeTargetAction(this.context, this);
    this.importAction = new IPAccessRuleLoadAction(this.context, this);
    this.deleteAction = new DeleteRuleAction(this.context, rulesTable, true); // disabled
    this.exportAction = new MoveDownAction(this.context, rulesTable, true); // disabled
    this.moveUpAction = new AddAccessRuleAction(this.context, rulesTable);
    this.moveDownAction = new EditIpRuleAction(this.context, rulesTable); // disabled
    this.selectAllAction = new DeleteIPRuleAction(this.context, rulesTable); // disabled

    configureTable();
    buildLayout();

    if (Event.flag != 0)
    {
      count++;
      IPAccessPanel.count = count;
    }
  }

  public IPAccessRule[] getRules()
  {
    // Reads the model, not the rules field, so the result matches what the table currently holds.
    return this.rulesModel.getRules();
  }

  public void setRules(IPAccessRule[] rules)
  {
    // rules must not be null. The field and the model are both set to it.
    Assert.notNull(rules);

    this.rules = rules;
    this.rulesModel.setRules(rules);
  }

  public void fetchRules()
  {
    // Copies the model's current rules into the field, for example after the table has changed.
    this.rules = this.rulesModel.getRules();
  }

  public void pushRules()
  {
    // Writes the field back to the model, which replaces what the table shows.
    this.rulesModel.setRules(this.rules);
  }

  /**
   * A new popup is built on each call. It holds only the insert and edit actions, in a plain font,
   * and is shown at x, y relative to component.
   */
  public void showMenu(Component component, int x, int y)
  {
    JPopupMenu menu = new JPopupMenu();

    JMenuItem insertItem = new JMenuItem(insertAction);
    insertItem.setFont(insertItem.getFont().deriveFont(Font.PLAIN));
    menu.add(insertItem);

    JMenuItem editItem = new JMenuItem(editAction);
    editItem.setFont(editItem.getFont().deriveFont(Font.PLAIN));
    menu.add(editItem);

    menu.show(component, x, y);
  }

  public String getText()
  {
    return toString();
  }

  public Icon getIcon()
  {
    return icon;
  }

  @Override
  public String toString()
  {
    return strings[0];
  }

  private void configureTable()
  {
    rulesTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    rulesTable.setIntercellSpacing(new Dimension(0, 0));
    rulesTable.getTableHeader().setReorderingAllowed(false);

    // Columns 0 and 2 get a minimum and preferred width of 10 so they stay narrow. The model must
    // have at least three columns, or getColumn fails.
    rulesTable.getColumnModel().getColumn(0).setMinWidth(10);
    rulesTable.getColumnModel().getColumn(0).setPreferredWidth(10);

    rulesTable.getColumnModel().getColumn(2).setMinWidth(10);
    rulesTable.getColumnModel().getColumn(2).setPreferredWidth(10);

    // The selection listener is given the panel itself rather than the table.
    rulesTable.getSelectionModel().addListSelectionListener(new TableSelectionListener(this));
  }

  private void buildLayout()
  {
    // These four actions are disabled before any button or menu item is built from them.
    deleteAction.setEnabled(false);
    exportAction.setEnabled(false);
    moveDownAction.setEnabled(false);
    selectAllAction.setEnabled(false);

    // The table panel becomes a tab titled by toString. The insert and edit buttons are added to
    // this panel with the constraint in strings[1].
    tabbedPane.addTab(toString(), createTablePanel());
    add(createMenuButtons(), strings[1]);
  }

  private JComponent createTablePanel()
  {
    JPanel panel = new JPanel(new BorderLayout());

    // strings[2] and strings[1] are used as BorderLayout positions here. strings[1] is also the
    // constraint for the menu buttons in buildLayout.
    panel.add(new JScrollPane(rulesTable), strings[2]);
    panel.add(createRulesButtons(), strings[1]);

    panel.setBorder(UITools.createRecommendedBorder());
    return panel;
  }

  /**
   * Builds two button groups, import, delete and export in one and moveUp, moveDown and selectAll
   * in the other. It places them side by side in one horizontal panel with a 12-pixel gap on top.
   */
  private JPanel createRulesButtons()
  {
    JButton moveUpButton = new JButton(moveUpAction);
    JButton moveDownButton = new JButton(moveDownAction);
    JButton selectAllButton = new JButton(selectAllAction);
    JPanel panel1 =
      UITools.createButtonsPanel(new JButton[] {moveUpButton, moveDownButton, selectAllButton}, 2);

    JButton openButton = new JButton(importAction);
    JButton deleteButton = new JButton(deleteAction);
    JButton saveButton = new JButton(exportAction);
    JPanel panel2 = UITools.createButtonsPanel(new JButton[] {openButton, deleteButton, saveButton}, 0);

    JPanel panel =
      UITools.createHorizontalPanel(new JComponent[] {panel2, panel1}, 17, false);
    panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));

    return panel;
  }

  private JPanel createMenuButtons()
  {
    JButton insertButton = new JButton(insertAction);
    JButton editButton = new JButton(editAction);

    JPanel panel = UITools.createButtonsPanel(new JButton[] {insertButton, editButton}, 2);
    panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));

    return panel;
  }

  private IPAccessRule[] findRules(DomainDescriptor domain)
  {
    IPAccessServiceDescriptor rulesService = (IPAccessServiceDescriptor)
      domain.findServiceDescriptor(IPAccessServiceDescriptor.class);
    // Falls back to an empty array when the domain has no IP access service, so the table starts
    // empty instead of failing on null.
    return rulesService != null ? rulesService.getRules() : new IPAccessRule[0];
  }

  /**
   * These static accessors let other classes in this package reach the table and the four actions
   * that start disabled.
   */
  static JTable getRulesTable(IPAccessPanel x0)
  {
    return x0.rulesTable;
  }

  static Action getDeleteAction(IPAccessPanel x0)
  {
    return x0.deleteAction;
  }

  static Action getExportAction(IPAccessPanel x0)
  {
    return x0.exportAction;
  }

  static Action getMoveDownAction(IPAccessPanel x0)
  {
    return x0.moveDownAction;
  }

  static Action getSelectAllAction(IPAccessPanel x0)
  {
    return x0.selectAllAction;
  }

  // Resource keys are stored masked; the first step flips a lone character.
  private static char[] encodeChars(String text)
  {
    char[] chars = text.toCharArray();
    // Only a single-character key is flipped with this constant first.
    if (chars.length == 1)
    {
      chars[0] ^= 0x71;
    }
    return chars;
  }

  // Second step: XOR each character with a five-value repeating key.
  private static String decodeString(char[] chars)
  {
    // Five keys are used in turn by position, so index 6 shares the key of index 1.
    for (int index = 0; index < chars.length; index++)
    {
      int key;
      switch (index % 5)
      {
        case 0:
          key = 7;
          break;
        case 1:
          key = 58;
          break;
        case 2:
          key = 96;
          break;
        case 3:
          key = 1;
          break;
        default:
          key = 113;
          break;
      }
      chars[index] = (char)(chars[index] ^ key);
    }
    // The array is changed in place and the resulting string is interned.
    return new String(chars).intern();
  }

  public static int count = 0;
  /**
   * This array comes after the other static fields and is read only by instance methods, which run
   * after class initialization.
   */
  private static final String[] strings=new String[] {
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars(""))
  };
}
