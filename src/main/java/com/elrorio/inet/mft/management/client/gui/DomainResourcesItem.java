/*
 * Shows one domain's resources as a table over a ResourceModel wrapped in a TableSorter. Create,
 * edit, delete and refresh actions are offered both as buttons and in a popup menu. The
 * constructor builds the actions around the shared table and model, configures the table, adds the
 * tab and the button bar, and binds itself to ResourceEvent on the context. It then loads the
 * model from the domain's ResourceServiceDescriptor. handle answers only events whose name equals
 * this item's name by putting the model's resources into the event, and destroy removes the
 * binding. Package-level static accessors expose the table and the three selection-related actions
 * to other classes, such as the selection listener created with this item.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.ResourceServiceDescriptor;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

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

public final class DomainResourcesItem
    extends IdentifiedItem
    implements DescriptorEventHandler {

    /**
     * One icon is loaded when the class initialises and shared by every instance through getIcon.
     */
    private static final Icon icon = new ImageIcon(DomainResourcesItem.class.getResource(decodeString(encodeChars(""))), "");
    private static final String[] labels = {
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars(""))
        };

    /**
     * This initialiser reads the inherited context field; field initialisers run only after the
     * superclass constructor returns.
     */
    private final ResourceModel model = new ResourceModel(context);
    private final JTable table = new JTable();

    private final Action refreshAction;
    private final Action createAction;
    private final Action editAction;
    private final Action deleteAction;

    public DomainResourcesItem(EventContext context, DomainDescriptor domainD) {
        super(context, domainD.getName());
        boolean state = AbstractEventHandlerBase.flowFlag;

        // Every action shares this item's model, and all except the create action also get the
        // table.
        refreshAction = new RefreshResourceAction(this.context, table, model);
        createAction = new ResourceImportAction(this.context, domainD.getName(), model);
        editAction = new EditResourceAction(this.context, domainD.getName(), table, model);
        deleteAction = new DeleteResourceAction(this.context, domainD.getName(), table, model);

        // The sorter must be set on the table before configureActions wraps the table into the tab
        // content.
        configureTable();
        configureActions();

        // From here on, ResourceEvents carrying this item's name are answered by handle.
        this.context.bind(ResourceEvent.class, this);
        // The model is filled last, after the table already shows it through the sorter.
        model.setResources(getResourceDescriptors(domainD));
        if (Event.mode != 0) {
            AbstractEventHandlerBase.flowFlag = !state;
        }
    }

    public void handle(ResourceEvent e) {
        // Several items can be bound at once, and each one answers only the events for its own
        // name.
        if (!e.getName().equals(getName())) return;
        e.setResources(model.getResources());
    }

    public void showMenu(Component c, int x, int y) {
        JPopupMenu menu = new JPopupMenu();
        JMenuItem item;

        item = new JMenuItem(createAction);
        // deriveFont(0) gives the plain style, because Font.PLAIN is 0.
        item.setFont(item.getFont().deriveFont(0));
        menu.add(item);

        item = new JMenuItem(editAction);
        item.setFont(item.getFont().deriveFont(0));
        menu.add(item);

        item = new JMenuItem(deleteAction);
        item.setFont(item.getFont().deriveFont(0));
        menu.add(item);
        menu.addSeparator();

        item = new JMenuItem(refreshAction);
        item.setFont(item.getFont().deriveFont(0));
        menu.add(item);

        // A new menu is built on every call. Its items share the actions, so their enabled state
        // follows the actions.
        menu.show(c, x, y);
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    /**
     * Undoes the bind made in the constructor.
     */
    public void destroy() {
        context.unbind(ResourceEvent.class, this);
    }

    public String toString() {
        return labels[2];
    }

    private void configureTable() {
        // Mode 0 is ListSelectionModel.SINGLE_SELECTION, so at most one row can be selected.
        table.getSelectionModel().setSelectionMode(0);
        table.setIntercellSpacing(new Dimension(0, 0));
        table.getTableHeader().setReorderingAllowed(false);
        // The table shows the sorter, so view row indexes must be mapped to model indexes before
        // indexing the model.
        table.setModel(new TableSorter(model, table.getTableHeader()));
        // Columns 0 and 2 are made narrow; the model must have at least three columns, or
        // getColumn throws.
        table.getColumnModel().getColumn(0).setMinWidth(10);
        table.getColumnModel().getColumn(0).setPreferredWidth(10);
        table.getColumnModel().getColumn(2).setMinWidth(10);
        table.getColumnModel().getColumn(2).setPreferredWidth(10);
        table.getSelectionModel().addListSelectionListener(new ResourceSelectionListener(this));
    }

    private void configureActions() {
        // The refresh, edit and delete actions start disabled; only create is usable at first.
        refreshAction.setEnabled(false);
        editAction.setEnabled(false);
        deleteAction.setEnabled(false);
        tabbedPane.addTab(toString(), createTabContent());
        add(createButtonBar(), labels[0]);
    }

    private JComponent createTabContent() {
        JPanel panel = new JPanel(new BorderLayout(0, 12));
        panel.add(new JScrollPane(table), labels[1]);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private JPanel createButtonBar() {
        JPanel p1 = UITools.createButtonsPanel(new JButton[] {
            new JButton(createAction),
            new JButton(editAction),
            new JButton(deleteAction)
        }, 2);
        JPanel p2 = UITools.createButtonsPanel(new JButton[] {
            new JButton(refreshAction)
        }, 0);
        // The refresh group is placed ahead of the create/edit/delete group.
        JPanel p3 = UITools.createHorizontalPanel(new JComponent[] {p2, p1}, 17, false);
        p3.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return p3;
    }

    /**
     * When the domain has no resource service, the model gets an empty array instead of null.
     */
    private ResourceDescriptor[] getResourceDescriptors(DomainDescriptor domain) {
        ResourceDescriptor[] array;
        ResourceServiceDescriptor service = (ResourceServiceDescriptor)domain.findServiceDescriptor(ResourceServiceDescriptor.class);
        if (service != null) {
            array = service.getDescriptors();
        } else {
            array = new ResourceDescriptor[0];
        }
        return array;
    }

     /**
      * Package-level static accessors that give other classes this item's table and actions.
      */
     static JTable getTable(DomainResourcesItem panel) {
        return panel.table;
    }

     static Action getRefreshAction(DomainResourcesItem panel) {
        return panel.refreshAction;
    }

     static Action getEditAction(DomainResourcesItem panel) {
        return panel.editAction;
    }

     static Action getDeleteAction(DomainResourcesItem panel) {
        return panel.deleteAction;
    }

    private static char[] encodeChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input gets the extra XOR with 105; other lengths are left alone.
        if (chars.length == 1) {
            char first = chars[0];
            chars[0] = (char)(first ^ 105);
        }
        return chars;
    }

    // Reverses the XOR masking applied to the string constants.
    private static String decodeString(char[] chars) {
        for (int n = chars.length, i = 0; i < n; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 69;
                    break;
                case 1:
                    key = 67;
                    break;
                case 2:
                    key = 123;
                    break;
                case 3:
                    key = 107;
                    break;
                default:
                    key = 105;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
