/*
 * Shows a domain's triggers in a single-selection table filled from the domain's event service
 * descriptor, with a second tab for a details panel and button rows bound to shared Action
 * objects. The constructor builds the model, table and actions, then configureTable and layoutTabs
 * wire them into the inherited tabbedPane. loadTriggers and saveTriggers move the trigger array
 * between the model and the triggers field. Package-level static accessors expose the table and
 * three initially disabled actions to other classes in the package.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.EventServiceDescriptor;
import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.Informer;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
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

public final class DomainTriggersPanel extends IdentifiedItem {

    /**
     * Classpath resource path for the icon, decoded in the static block before the icon is loaded.
     */
    private static final String iconPath;

    private static final Icon icon;
    private Trigger[] triggers;
    private final TriggerTableModel triggerTableModel;
    private final JTable triggerTable;
    private final Action showMenuAction;
    private final Action showMenuAltAction;
    private final Action addAction;
    private final Action editAction;
    private final Action copyAction;
    private final Action deleteAction;
    private final Action enableAction;
    private final Action disableAction;
    private final ClassTablePanel detailsPanel;
    /**
     * Decoded once in the static block: entry 0 is the tab and toString text, entries 1 and 2 are
     * layout constraints, and entry 3 is the resource key getInfo formats.
     */
    private static final String[] labels;

    static
    {
        iconPath               = decodeString(encodeChars(""));

        labels                 = new String[]{
                decodeString(encodeChars("")),
                decodeString(encodeChars("")),
                decodeString(encodeChars("")),
                decodeString(encodeChars("")),

        };
        // Loaded through this class's own class loader once, and shared by every instance through
        // getIcon.
        icon                   = new ImageIcon(
                DomainTriggersPanel.class.getClassLoader().getResource(iconPath),"");
    }

    public DomainTriggersPanel(EventContext context, DomainDescriptor descriptor) {
        super(context, descriptor.getName());
        // When the domain has no event service descriptor, findTriggers yields an empty array, so
        // the table starts empty and getInfo returns null.
        triggers = findTriggers(descriptor);
        triggerTableModel = new TriggerTableModel(this.context, triggers);
        triggerTable = new JTable(triggerTableModel);
        showMenuAction = new AddEventServiceAction(this.context, this);
        showMenuAltAction = new InvokeAction(this.context, this);
        addAction = new DeleteRuleAction(this.context, triggerTable, true);
        editAction = new MoveDownAction(this.context, triggerTable, true);
        copyAction = new AddTriggerAction(this.context, triggerTable);
        deleteAction = new DuplicateTriggerAction(this.context, triggerTable);
        // These three actions start disabled; the package-level static accessors at the end of the
        // class hand them out, together with the table.
        deleteAction.setEnabled(false);
        enableAction = new TriggerEditAction(this.context, triggerTable);
        enableAction.setEnabled(false);
        disableAction = new DeleteTriggerAction(this.context, triggerTable);
        disableAction.setEnabled(false);
        detailsPanel = new ClassTablePanel(this.context);
        Informer informer = new Informer(this);
        informer.registerComponent(triggerTable);
        informer.registerComponent(detailsPanel);

        // Both calls read the fields assigned above, so they must stay at the end of the
        // constructor.
        configureTable();
        layoutTabs();
    }

    @Override
    public String getInfo() {
        // Example: with 3 rows this builds a StringResource from labels[3] and the boxed count 3;
        // with 0 rows it returns null instead.
        int n = triggerTableModel.getRowCount();

        return n == 0 ? null : (new StringResource(context, labels[3], new Integer(n))).toString();
    }


    public Trigger[] getTriggers() {
        return triggerTableModel.getTriggers();
    }


    public void loadTriggers() {
        // Stores the model's current array in the field; a later saveTriggers hands that same
        // reference back to the model.
        triggers = triggerTableModel.getTriggers();
    }


    public void saveTriggers() {
        // Writes back whatever the field holds: the array from the last loadTriggers, or the one
        // found at construction if loadTriggers never ran.
        triggerTableModel.setTriggers(triggers);
    }


    public void showMenu(Component src, int x, int y) {
        // A new popup is built on each call, with plain-font items for the same two actions as the
        // popup buttons panel; x and y are relative to src.
        JPopupMenu popup = new JPopupMenu();
        JMenuItem menuItem = new JMenuItem(showMenuAction);
        menuItem.setFont(menuItem.getFont().deriveFont(Font.PLAIN));
        popup.add(menuItem);
        menuItem = new JMenuItem(showMenuAltAction);
        menuItem.setFont(menuItem.getFont().deriveFont(Font.PLAIN));
        popup.add(menuItem);
        popup.show(src, x, y);
    }


    public String getText() {
        return toString();
    }


    public Icon getIcon() {
        return icon;
    }


    @Override
    public String toString() {
        return labels[0];
    }


    private void configureTable() {
        triggerTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        triggerTable.getTableHeader().setReorderingAllowed(false);
        // Setting renderers on columns 1 and 3 needs the model to have at least four columns, or
        // getColumn throws.
        triggerTable.getColumnModel().getColumn(1).setCellRenderer(new DefaultAction());
        triggerTable.getColumnModel().getColumn(3).setCellRenderer(
                new KeyedDescriptorPanel());

        // The listener is given the whole panel rather than just the table.
        triggerTable.getSelectionModel().addListSelectionListener(
                new SelectionEnablerListener(this));
    }


    private Trigger[] findTriggers(DomainDescriptor descriptor) {
        EventServiceDescriptor eventServiceDescriptor =
                (EventServiceDescriptor)descriptor.findServiceDescriptor(
                        EventServiceDescriptor.class);

        // Falls back to a new empty array rather than null, so the model and getTriggers never
        // start from null.
        return eventServiceDescriptor != null ? eventServiceDescriptor.getTriggers()
                : new Trigger[0];
    }


    private void layoutTabs() {
        // The first tab wraps the table with its button row, the second uses the details panel's
        // own toString as its title, and the popup button row is added to this panel under
        // labels[1].
        tabbedPane.addTab(toString(), createTablePanel());
        tabbedPane.addTab(detailsPanel.toString(), detailsPanel);
        add(createPopupButtonsPanel(),labels[1]);
    }


    private JComponent createTablePanel() {
        JPanel result = new JPanel(new BorderLayout());
        // labels[2] and labels[1] serve as BorderLayout constraints here, so they must be valid
        // BorderLayout position names or add throws.
        result.add(new JScrollPane(triggerTable),labels[2]);
        result.add(createTableButtonsPanel(),labels[1]);
         result.setBorder(UITools.createRecommendedBorder());
        return result;
    }


    private JPanel createTableButtonsPanel() {
        JPanel copyPanel = UITools.createButtonsPanel(
                new JButton[]{
                        new JButton(copyAction),
                        new JButton(deleteAction),
                        new JButton(enableAction),
                        new JButton(disableAction)
                }, 2);
        JPanel addPanel = UITools.createButtonsPanel(
                new JButton[]{
                        new JButton(addAction),
                        new JButton(editAction)
                }, 0);
        // The two-button group and the four-button group sit side by side in one horizontal panel
        // with a 12-pixel empty border above.
        JPanel result = UITools.createHorizontalPanel(
                new JComponent[]{
                        addPanel,
                        copyPanel
                }, 17,
                false);
        result.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));

        return result;
    }


    private JPanel createPopupButtonsPanel() {
        // Offers the same two actions as the popup built by showMenu.
        JPanel result = UITools.createButtonsPanel(
                new JButton[]{
                        new JButton(showMenuAction),
                        new JButton(showMenuAltAction)
                }, 2);
        result.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));

        return result;
    }


    /**
     * Package-private and static, taking the panel as an argument, so other package classes can
     * reach these private fields.
     */
    static JTable getTable(DomainTriggersPanel panel) {
        return panel.triggerTable;
    }


    static Action getDeleteAction(DomainTriggersPanel panel) {
        return panel.deleteAction;
    }


    static Action getEnableAction(DomainTriggersPanel panel) {
        return panel.enableAction;
    }


    static Action getDisableAction(DomainTriggersPanel panel) {
        return panel.disableAction;
    }


    private static char[] encodeChars(String s)
    {
        char c[] = s.toCharArray();

        // Only a one-character string gets XORed with 69; anything else is returned unchanged for
        // decodeString.
        if(c.length == 1)
        {
            c[0] = (char)(c[0] ^ 69);
        }

        return c;
    }


    private static String decodeString(char c[])
    {
        // XORs each char in place with a key chosen by position modulo 5; positions 3 and 4 use
        // the same key. The result is interned.
        for(int i = 0,j = c.length; i < j; i++)
        {
            char ch = c[i];
            switch(i % 5)
            {
            case 0:
                ch = (char)(ch ^ 37);
                break;

            case 1:
                ch = (char)(ch ^ 35);
                break;

            case 2:
                ch = (char)(ch ^ 78);
                break;

            case 3:
                ch = (char)(ch ^ 69);
                break;

            default:
                ch = (char)(ch ^ 69);
                break;
            }
            c[i] = ch;
        }

        return (new String(c)).intern();
    }
}
