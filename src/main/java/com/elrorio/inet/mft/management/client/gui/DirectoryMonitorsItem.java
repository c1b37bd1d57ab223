/*
 * Builds a domain's directory-monitor view: a sortable single-selection table of the monitors
 * found in the domain's DirectoryMonitorServiceDescriptor, plus add, edit, delete and reload
 * actions shown both as a button bar and as a popup menu. All the actions share one
 * DirectoryMonitorTableModel, while the table shows it through a TableSorter, so view rows and
 * model rows can differ. Edit and delete start disabled; a SelectionListener on the table's
 * selection is given this item, and the static accessors at the end expose the table and those two
 * actions within the package.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DirectoryMonitorServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * A domain's directory monitors: the node of the navigation tree with the table of the monitors and
 * the actions that add, edit, delete and reload them.
 */
public final class DirectoryMonitorsItem extends IdentifiedItem {

    /** While false, an add that names an existing monitor asks again. */
    public static boolean enabled;

    // the node's title: hidden like those of the sibling domain nodes
    private static final String title = "";

    /**
     * The unsorted model shared by all the actions; the table itself holds a TableSorter that
     * wraps it.
     */
    private final DirectoryMonitorTableModel model;
    private final JTable table = new JTable();
    private final Action addAction;
    private final Action editAction;
    private final Action deleteAction;
    private final Action refreshAction;

    public DirectoryMonitorsItem(EventContext context, DomainDescriptor domain) {
        super(context, domain.getName());
        model = new DirectoryMonitorTableModel(this.context, findMonitors(domain));
        addAction = new DirectoryMonitorAction(this.context, domain.getName(), model);
        editAction = new DirectoryMonitorEditAction(this.context, domain.getName(), table, model);
        // Disabled while no row is selected, which is the state right after construction.
        editAction.setEnabled(false);
        deleteAction = new DeleteMonitorAction(this.context, domain.getName(), table, model);
        deleteAction.setEnabled(false);
        refreshAction = new LoadAccessRulesAction(this.context, domain.getName(), model);

        // Single selection matches the edit and delete actions, which each work on one selected
        // row.
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getTableHeader().setReorderingAllowed(false);
        // The sorter is installed only after the model exists, and it is given the table header.
        table.setModel(new TableSorter(model, table.getTableHeader()));
        table.getSelectionModel().addListSelectionListener(new SelectionListener(this));

        JPanel tablePanel = new JPanel(new BorderLayout(0, 12));
        tablePanel.add(new JScrollPane(table), BorderLayout.CENTER);
        tablePanel.setBorder(UITools.createRecommendedBorder());
        tabbedPane.addTab(toString(), tablePanel);
        add(createButtonBar(), BorderLayout.SOUTH);
    }

    public void showMenu(Component component, int x, int y) {
        JPopupMenu menu = new JPopupMenu();
        // A null entry stands for a separator, which sets reload apart from the add, edit and
        // delete items.
        Action[] actions = {addAction, editAction, deleteAction, null, refreshAction};
        for (int i = 0; i < actions.length; i++) {
            if (actions[i] == null) {
                menu.addSeparator();
                continue;
            }
            JMenuItem item = new JMenuItem(actions[i]);
            // Menu items use the plain style of their current font.
            item.setFont(item.getFont().deriveFont(Font.PLAIN));
            menu.add(item);
        }
        menu.show(component, x, y);
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return null;
    }

    public String toString() {
        return title;
    }

    private JPanel createButtonBar() {
        JPanel edit = UITools.createButtonsPanel(new JButton[] {
                new JButton(addAction), new JButton(editAction), new JButton(deleteAction)}, 2);
        JPanel reload = UITools.createButtonsPanel(new JButton[] {new JButton(refreshAction)}, 0);
        // The reload button comes first, then the add, edit and delete buttons, with a 12-pixel
        // gap above the bar.
        JPanel bar = UITools.createHorizontalPanel(new JComponent[] {reload, edit}, 17, false);
        bar.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return bar;
    }

    /**
     * A domain without a directory-monitor service yields an empty array, so the table starts
     * empty instead of the model receiving null.
     */
    private static DirectoryMonitor[] findMonitors(DomainDescriptor domain) {
        DirectoryMonitorServiceDescriptor service = (DirectoryMonitorServiceDescriptor)
                domain.findServiceDescriptor(DirectoryMonitorServiceDescriptor.class);
        return service != null ? service.getMonitors() : new DirectoryMonitor[0];
    }

    static JTable getTable(DirectoryMonitorsItem panel) {
        return panel.table;
    }

    static Action getFirstControl(DirectoryMonitorsItem panel) {
        return panel.editAction;
    }

    static Action getSecondControl(DirectoryMonitorsItem panel) {
        return panel.deleteAction;
    }
}
