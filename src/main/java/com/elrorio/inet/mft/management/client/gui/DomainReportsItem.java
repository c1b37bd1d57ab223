/*
 * A tab item for one domain that lists its reports in a sortable single-selection table. Add,
 * details, delete and generate actions appear both as buttons and in a popup menu. All actions
 * share one ReportTableModel, which is filled at the end of construction from the domain's report
 * service descriptor and later replaced through setReports. A SelectionEnablingListener receives
 * this item, and the static accessors at the end give package code the table and the details and
 * delete actions.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.ReportServiceDescriptor;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.TableSorter;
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

public final class DomainReportsItem extends IdentifiedItem
{
  private static final Icon icon;
  /**
   * The single data source behind the table's sorter and all four actions; each setReports call
   * replaces its contents.
   */
  private final ReportTableModel reportModel = new ReportTableModel(context);
  private final JTable table = new JTable();
  private final Action generateAction; 
  private final Action primaryAction;
  private final Action editAction;
  private final Action removeAction;
  private static final String[] labels = new String[]
    {
      decodeString(encodeChars("")),
      decodeString(encodeChars("")),
      decodeString(encodeChars(""))
    };
  public static int counter2;

  static
  {
    icon = new ImageIcon(DomainReportsItem.class.getResource(decodeString(encodeChars(""))), "");
  }

  public DomainReportsItem(EventContext context, DomainDescriptor descriptor)
  {
    super(context, descriptor.getName());
  	int A = counter2;
    generateAction = new GenerateReportAction(super.context, descriptor.getName(), reportModel);
    primaryAction = new ReportAddAction(super.context, descriptor.getName(), reportModel);
    // Only the details and delete actions get the table as well as the model; add and generate get
    // the domain name instead.
    editAction = new ReportDetailsAction(super.context, table, reportModel);
    // Both start disabled, because no row is selected when the table is built.
    editAction.setEnabled(false);
    removeAction = new DeleteReportAction(super.context, descriptor.getName(), table, reportModel);
    removeAction.setEnabled(false);

    // The table is configured before createTablePanel wraps it. All actions exist before
    // createButtonPanel turns them into buttons.
    buildTable();
    tabbedPane.addTab(toString(), createTablePanel());
    add(createButtonPanel(), labels[0]);

    // Reports are loaded last, after the sorter has been installed over the model.
    reportModel.setReports(findReports(descriptor));

	if (Event.instanceCount != 0)
	{
	    A++;
	    counter2 = A;
	}
  }

  public void setReports(Report[] reports)
  {
    reportModel.setReports(reports);
  }

  public void showMenu(Component component, int x, int y)
  {
    // A new popup is built on every call and holds the three row actions, a separator and then
    // generate. Because the menu items share the button actions, their enabled state always
    // matches the buttons.
    JPopupMenu menu = new JPopupMenu();

    JMenuItem menuItem = new JMenuItem(primaryAction);
    menuItem.setFont(menuItem.getFont().deriveFont(Font.PLAIN));
    menu.add(menuItem);

    menuItem = new JMenuItem(editAction);
    menuItem.setFont(menuItem.getFont().deriveFont(Font.PLAIN));
    menu.add(menuItem);

    menuItem = new JMenuItem(removeAction);
    menuItem.setFont(menuItem.getFont().deriveFont(Font.PLAIN));
    menu.add(menuItem);

    menu.addSeparator();
    menuItem = new JMenuItem(generateAction);
    menuItem.setFont(menuItem.getFont().deriveFont(Font.PLAIN));
    menu.add(menuItem);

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

  public String toString()
  {
    return labels[2];
  }

  private void buildTable()
  {
    // Single selection means the details and delete actions only ever see one chosen row.
    table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    table.setIntercellSpacing(new Dimension(0, 0));		
    table.getTableHeader().setReorderingAllowed(false);

    // The table shows the sorter, which wraps the report model, so the table's row indexes are the
    // sorter's rather than the model's.
    TableSorter sorter = new TableSorter(reportModel, table.getTableHeader());
    table.setModel(sorter);

    // Minimum and preferred widths are set the same: 19-4 = 15 pixels for columns 0 and 2, and 9-4
    // = 5 pixels for columns 1 and 3. The model seen through the sorter must have at least four
    // columns, or getColumn fails.
    table.getColumnModel().getColumn(0).setMinWidth(19-4);
    table.getColumnModel().getColumn(0).setPreferredWidth(19-4);
    table.getColumnModel().getColumn(1).setMinWidth(9-4);
    table.getColumnModel().getColumn(1).setPreferredWidth(9-4);
    table.getColumnModel().getColumn(2).setMinWidth(19-4);
    table.getColumnModel().getColumn(2).setPreferredWidth(19-4);
    table.getColumnModel().getColumn(3).setMinWidth(9-4);
    table.getColumnModel().getColumn(3).setPreferredWidth(9-4);

    // The listener is added after setModel, so the selection model it watches is the one the table
    // keeps.
    table.getSelectionModel().addListSelectionListener(new SelectionEnablingListener(this));
  }

  private JComponent createTablePanel()
  {
    JPanel tablePanel = new JPanel(new BorderLayout());
    tablePanel.add(new JScrollPane(table), labels[1]);
    tablePanel.setBorder(UITools.createRecommendedBorder());
    return tablePanel;
  }

  private JPanel createButtonPanel()
  {
    // Add, details and delete form one button group, and generate sits alone in another. The
    // horizontal panel puts generate first, and a 12-pixel empty top border separates the buttons
    // from the table.
    JPanel actionButtonPanel = UITools.createButtonsPanel(new JButton[] {new JButton(primaryAction), new JButton(editAction), new JButton(removeAction)}, 2);
    JPanel generatePanel = UITools.createButtonsPanel(new JButton[] {new JButton(generateAction)}, 0);
    JPanel buttonPanel = UITools.createHorizontalPanel(new JComponent[] {generatePanel, actionButtonPanel}, 17,false);
    buttonPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
    return buttonPanel;
  }

  private Report[] findReports(DomainDescriptor descriptor)
  {
    // If the domain has no ReportServiceDescriptor, an empty array is returned, so the model is
    // set to no reports rather than null.
    ReportServiceDescriptor reportDescriptor = (ReportServiceDescriptor)descriptor.findServiceDescriptor(ReportServiceDescriptor.class);
    return reportDescriptor != null ? reportDescriptor.getReports() : new Report[0];
  }

  static JTable getTable(DomainReportsItem panel)
  {
    return panel.table;
  }

  static Action getEditAction(DomainReportsItem panel)
  {
    return panel.editAction;
  }

  static Action getRemoveAction(DomainReportsItem panel)
  {
    return panel.removeAction;
  }



// Decodes an obfuscated string constant
private static char[] encodeChars(String s) {
	// Only a one-character input gets the extra XOR with '}'.
	char[] chars = s.toCharArray();
	if (chars.length == 1) {
		chars[0] = (char)(chars[0] ^ '}');
	}
	return chars;
}

private static String decodeString(char[] chars) {
	// Each char is XORed with the key for index mod 5, so keys repeat every five chars. The result
	// is interned.
	for (int i = 0, len = chars.length; i < len; i++) {
		int key;
		switch (i % 5) {
			case 0: key = 22; break;
			case 1: key = 92; break;
			case 2: key = 99; break;
			case 3: key = 22; break;
			default: key = 125; break;
		}
		chars[i] = (char)(chars[i] ^ key);
	}
	return new String(chars).intern();
}
}
