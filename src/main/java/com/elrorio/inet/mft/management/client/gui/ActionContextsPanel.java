/*
 * Form page that lists ActionContext entries in a single-selection table, with five table actions
 * and a title and description note around it. The table model holds the list. getActionContexts
 * and setActionContexts read and replace that list. setSelectedClass pushes a class's readable
 * properties to two of the actions, so their columns and editor follow that class. The edit and
 * delete actions start disabled, and a selection listener is attached that receives both the panel
 * and the table. Title and description text are resolved once in the constructor, through
 * StringResource, from static keys.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.reflection.ObjectProperty;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

final class ActionContextsPanel extends FormPanel {

    public static final String titleKey = decodeString(toXorChars(""));
    public static final String descriptionKey = decodeString(toXorChars(""));

    /**
     * BorderLayout constraint strings for the table's scroll pane (index 0) and the button row
     * (index 1). They are filled in the static block, which runs before any constructor.
     */
    private static final String[] layoutConstraints;

    /**
     * Property types are scanned in this order by getReadableProperties, so its result groups
     * booleans first and Strings last.
     */
    private static final Class[] readableTypes = {
            boolean.class,
            byte.class,
            short.class,
            int.class,
            long.class,
            String.class
    };

    /**
     * The width is Integer.MAX_VALUE, so the preferred viewport width is effectively unbounded and
     * only the 180-pixel height constrains the table's preferred size.
     */
    private static final Dimension viewportSize = new Dimension(2147483647, 180);

    private final ActionTableModel actionContextsModel;
    private final DeleteRuleAction addAction;
    private final MoveDownAction removeAction;
    private final ColumnChooserAction newAction;
    private final EditReportAction editAction;
    private final ConfirmRemoveActionAction deleteAction;

    private final String titleText;
    private final String descriptionText;

    public ActionContextsPanel(EventContext context) {
        // The JPanel handed to the superclass uses a BorderLayout with a 12-pixel vertical gap.
        super(context, new JPanel(new BorderLayout(0, 12)));
        this.actionContextsModel = new ActionTableModel(this.context);
        JTable table = new JTable(this.actionContextsModel);
        // Mode 0 is ListSelectionModel.SINGLE_SELECTION, so at most one row is selected at a time.
        table.getSelectionModel().setSelectionMode(0);
        // Cells whose column class is Class are drawn by ClassCellRenderer.
        table.setDefaultRenderer(Class.class, new ClassCellRenderer());
        table.getTableHeader().setReorderingAllowed(false);
        table.setPreferredScrollableViewportSize(viewportSize);
        this.addAction = new DeleteRuleAction(this.context, table, true);
        this.removeAction = new MoveDownAction(this.context, table, true);
        this.newAction = new ColumnChooserAction(this.context, table);
        this.editAction = new EditReportAction(this.context, table);
        // Edit and delete start disabled while the table has no selection; the listener added
        // below is given the panel and the table.
        this.editAction.setEnabled(false);
        this.deleteAction = new ConfirmRemoveActionAction(this.context, table);
        this.deleteAction.setEnabled(false);
        table.getSelectionModel().addListSelectionListener(new SelectionButtonListener(this, table));
        this.contentPanel.add(new JScrollPane(table), layoutConstraints[0]);
        this.contentPanel.add(this.createButtonPanel(), layoutConstraints[1]);
        this.titleText = (new StringResource(this.context, titleKey)).toString();
        this.descriptionText = (new StringResource(this.context, descriptionKey)).toString();
        this.notePanel.addContentLabel(this.titleText, this.descriptionText);
    }

    private JPanel createButtonPanel() {
        JButton newButton = new JButton(this.newAction);
        JButton editButton = new JButton(this.editAction);
        JButton deleteButton = new JButton(this.deleteAction);
        JPanel editPanel = UITools.createButtonsPanel(new JButton[]{newButton, editButton, deleteButton}, 2);
        JButton addButton = new JButton(this.addAction);
        JButton removeButton = new JButton(this.removeAction);
        JPanel mainPanel = UITools.createButtonsPanel(new JButton[]{addButton, removeButton}, 0);
        return UITools.createHorizontalPanel(new JComponent[]{mainPanel, editPanel}, 17, false);
    }

    public ActionContext[] getActionContexts() {
        return this.actionContextsModel.getActionContexts();
    }

    public void setActionContexts(ActionContext[] actionContexts) {
        Assert.notNull(actionContexts);
        this.actionContextsModel.setActionContexts(actionContexts);
    }

    public String getDescription() {
        return this.descriptionText;
    }

    /**
     * Properties are computed once and the same array goes to both actions, so the column chooser
     * and the edit action see identical property lists.
     */
    public void setSelectedClass(Class clazz) {
        ObjectProperty[] properties = this.getReadableProperties(clazz);
        this.newAction.setColumns(clazz, properties);
        this.editAction.configure(clazz, properties);
    }

    /**
     * Concatenates the readable properties of clazz for each type in readableTypes. A type with no
     * matching properties adds nothing, and the returned array is sized exactly to the total.
     */
    public ObjectProperty[] getReadableProperties(Class clazz) {
        List properties = new ArrayList();

        for(int i = 0; i < readableTypes.length; ++i) {
            properties.addAll(Arrays.asList(ObjectProperty.getReadableProperties(clazz, readableTypes[i])));
        }

        return (ObjectProperty[])((ObjectProperty[])properties.toArray(new ObjectProperty[properties.size()]));
    }

    /**
     * No input on this page is rejected; validation always passes.
     */
    public boolean isCorrect() {
        return true;
    }

    /**
     * Returns the resolved title, so anything that shows the panel through toString shows that
     * title.
     */
    @Override
    public String toString() {
        return this.titleText;
    }


    /**
     * Package-level access to the private delete and edit actions, for code that holds a panel
     * reference.
     */
    static ConfirmRemoveActionAction getDeleteAction(ActionContextsPanel panel) {
        return panel.deleteAction;
    }

    static EditReportAction getEditAction(ActionContextsPanel panel) {
        return panel.editAction;
    }

    static {
        layoutConstraints = new String[]{decodeString(toXorChars("")), decodeString(toXorChars(""))};
    }

    /**
     * Returns the characters of arg. A one-character string is first XORed with 0x33 (51), the
     * same value decodeString uses at index 4, before decodeString applies its own key.
     */
    private static char[] toXorChars(String arg) {
        char[] result = arg.toCharArray();
        if (result.length == 1) {
            result[0] = (char)(result[0] ^ 0x33);
        }

        return result;
    }

    // XOR-decodes an obfuscated string constant with a five-value repeating key.
    private static String decodeString(char[] chars) {
        // Keys cycle 79, 50, 69, 112, 51 by index modulo 5, so a seven-character array is XORed
        // with 79, 50, 69, 112, 51, 79, 50. The array is changed in place, and the result is
        // interned so equal decoded texts share one String instance.
        int length = chars.length;

        for(int index = 0; length > index; ++index) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 79;
                    break;
                case 1:
                    key = 50;
                    break;
                case 2:
                    key = 69;
                    break;
                case 3:
                    key = 112;
                    break;
                default:
                    key = 51;
                    break;
            }
            chars[index] = (char)(chars[index] ^ key);
        }

        return (new String(chars)).intern();
    }

}
