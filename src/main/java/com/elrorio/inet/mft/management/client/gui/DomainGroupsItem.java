/*
 * Shows one domain's groups in a sortable, single-selection table with add, edit, delete and
 * assign actions offered both as buttons and in a popup menu. The constructor builds the actions,
 * table and panels, binds itself on the shared context for GroupsEvent and StringEvent, and then
 * loads groups once by calling handleAction directly. A StringEvent naming this domain reloads
 * groups from the server into groupModel, and a GroupsEvent naming it is answered with the groups
 * currently held. destroy removes both bindings. Static accessors hand the table and actions to
 * other classes in the package.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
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
import javax.swing.table.JTableHeader;

public final class DomainGroupsItem extends IdentifiedItem
        implements ClientEventHandler, ServiceEventHandler2 {

    /**
     * Loaded once when the class loads, from a resource beside this class.
     */
    private static final Icon ICON =
        new ImageIcon(DomainGroupsItem.class.getResource(decodeString(encodeChars(""))), "");
    /**
     * Holds the loaded groups; the table reads it through a TableSorter set up in initTable.
     */
    private final GroupTableModel groupModel = new GroupTableModel(context);

    private final JTable groupTable = new JTable();
    private final Action addAction;
    private final Action editAction;
    private final Action deleteAction;
    private final Action assignAction;
    
    public static int instanceCount = 0;
    
    /**
     * Index 0 and 1 are BorderLayout constraints for the button and scroll panels, and index 2 is
     * the display name returned by toString.
     */
    private static final String[] texts = { 
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
    };

    //- public -------------------------------------------------------------

    public DomainGroupsItem(EventContext context, String domainName) {
        super(context, domainName);

        addAction = new AddGroupAction(this.context, domainName, groupModel);
        editAction = new EditGroupAction(this.context, domainName, groupTable, groupModel);
        // Edit, delete and assign start disabled because no row is selected yet; add needs no
        // selection.
        editAction.setEnabled(false);
        deleteAction = new DeleteGroupAction(this.context, domainName, groupTable, groupModel);
        deleteAction.setEnabled(false);
        assignAction = new AssignGroupAction(this.context, groupTable, domainName, groupModel);
        assignAction.setEnabled(false);

        initTable();
        // The tab title comes from toString.
        tabbedPane.addTab(toString(), createScrollPanel());
        add(createButtonPanel(), texts[0]);

        // Bindings are made before the first load so events fired afterwards reach this item.
        this.context.bind(GroupsEvent.class, this);
        this.context.bind(StringEvent.class, this);
        // The first load goes through the same handler, so a load failure becomes an ErrorEvent
        // instead of escaping the constructor.
        handleAction(new StringEvent(this.context, name));
    }

    public void onEvent(GroupsEvent event) {
        // Events meant for other domains are ignored by comparing names.
        if (!event.getName().equals(name)) {
            return;
        }
        // Fills the event with the current model contents, so the sender can read this domain's
        // groups without a new load.
        event.setGroups(groupModel.getGroups());
    }

    public void handleAction(StringEvent event) {
        if (!event.getName().equals(name)) {
            return;
        }
        try {
            // The load runs on the calling thread and replaces the whole model on success.
            Group[] groups = new GroupsLoadTask(context, name).load().getGroups();
            groupModel.setGroups(groups);
        } catch(Throwable t) {
            // Any failure, including errors, is reported through ErrorEvent and leaves the model's
            // previous groups in place.
            new ErrorEvent(context, t, true).fire();
        }
    }

    public void showMenu(Component owner, int x, int y) {
        // A new menu is built on each call, but it shares the action objects, so enabled states
        // match the buttons.
        JPopupMenu menu = new JPopupMenu();

        JMenuItem addItem = new JMenuItem(addAction);
        // Menu items use a plain font, unlike the default.
        addItem.setFont(addItem.getFont().deriveFont(Font.PLAIN));
        menu.add(addItem);

        JMenuItem editItem = new JMenuItem(editAction);
        editItem.setFont(editItem.getFont().deriveFont(Font.PLAIN));
        menu.add(editItem);

        JMenuItem deleteItem = new JMenuItem(deleteAction);
        deleteItem.setFont(deleteItem.getFont().deriveFont(Font.PLAIN));
        menu.add(deleteItem);

        menu.addSeparator();

        JMenuItem assignItem = new JMenuItem(assignAction);
        assignItem.setFont(assignItem.getFont().deriveFont(Font.PLAIN));
        menu.add(assignItem);

        menu.show(owner, x, y);
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return ICON;
    }

    @Override
    public void destroy() {
        // After unbinding, the context no longer delivers group events to this item.
        context.unbind(GroupsEvent.class, this);
        context.unbind(StringEvent.class, this);
    }

    @Override
    public String toString() {
        return texts[2];
    }

    //- end public ---------------------------------------------------------

    //- private ------------------------------------------------------------

    private void initTable() {
        // Single selection means edit, delete and assign each act on one row.
        groupTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        groupTable.setIntercellSpacing(new Dimension(0, 0));
        JTableHeader header = groupTable.getTableHeader();
        header.setReorderingAllowed(false);
        // Once sorted, the table's row order can differ from groupModel's order.
        TableSorter sorter = new TableSorter(groupModel, header);
        groupTable.setModel(sorter);
        groupTable.getSelectionModel().addListSelectionListener(new TableSelectionListener3(this));
    }

    private JComponent createScrollPanel() {
        JPanel scrollPanel = new JPanel(new BorderLayout());
        scrollPanel.add(new JScrollPane(groupTable), texts[1]);
        scrollPanel.setBorder(UITools.createRecommendedBorder());
        return scrollPanel;
    }

    private JPanel createButtonPanel() {
        JButton addButton = new JButton(addAction);
        JButton editButton = new JButton(editAction);
        JButton deleteButton = new JButton(deleteAction);
        JPanel actionPanel = UITools.createButtonsPanel(
                new JButton[] { addButton, editButton, deleteButton },
                FlowLayout.RIGHT);

        JButton assignButton = new JButton(assignAction);
        JPanel assignPanel = UITools.createButtonsPanel(
                new JButton[] { assignButton },
                FlowLayout.LEFT);

        // The assign button sits on the left and the add, edit and delete buttons on the right.
        JPanel buttonPanel = UITools.createHorizontalPanel(
                new JComponent[] { assignPanel, actionPanel },
                17,
                false);
        // Leaves a 12-pixel gap between the table and the buttons.
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return buttonPanel;
    }

    /**
     * These package-level accessors expose the private table and actions to other classes in the
     * package.
     */
    static JTable getGroupTable(DomainGroupsItem panel) {
        return panel.groupTable;
    }

    static Action getEditAction(DomainGroupsItem panel) {
        return panel.editAction;
    }

    static Action getDeleteAction(DomainGroupsItem panel) {
        return panel.deleteAction;
    }

    static Action getAssignAction(DomainGroupsItem panel) {
        return panel.assignAction;
    }

    /**
     * Only a one-character input is changed, XORed with '5' (53); any other length is returned
     * unchanged.
     */
    private static char[] encodeChars(String s) {
        char[] cArr = s.toCharArray();
        if (cArr.length == 1) {
            char[] cArr2 = cArr;
            cArr2[0] = (char) (cArr2[0] ^ '5');
        }
        return cArr;
    }

    /**
     * XORs each character in place with a key chosen by position modulo 5, namely 53, 31, 53 and
     * 42 for positions 0 to 3 and 53 for position 4, then interns the result.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            final char[] cArr = chars;
            final int i2 = i;
            char c = cArr[i2];
            int chr = 53;
            switch (i % 5) {
                case 0:
                    chr = 53;
                    break;
                case 1:
                    chr = 31;
                    break;
                case 2:
                    chr = 53;
                    break;
                case 3:
                    chr = 42;
                    break;
            }
            cArr[i2] = (char) (c ^ chr);
        }
        return new String(chars).intern();
    }

}
