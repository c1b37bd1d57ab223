/*
 * A Swing panel shows a table of VirtualFileDescriptor rows above five buttons and reports user
 * actions to a VfsFileListListener controller instead of acting on them itself. The controller
 * drives the panel back through the public methods: it enables buttons, moves or replaces rows,
 * selects a row and shows dialogs. Selection changes and button clicks reach the private handlers
 * through listener objects, which call the static entry points with this panel. Most handlers pass
 * the selected row index, which JTable reports as -1 when nothing is selected. The resource bundle
 * name, labels, mnemonics and layout constraints all come from the static strings table.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.windows.CancelledException;
import com.elrorio.util.gui.windows.ConfirmationDialog;
import com.elrorio.util.gui.windows.MessageDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

public class VirtualFileListPanel extends JPanel implements VfsFileListView {

    /**
     * Receives every user action; the constructor requires it to be non-null.
     */
    private final VfsFileListListener controller;
    private final Resources resources;
    
    /**
     * Owns the row data, and the table only renders it, so every row change goes through this
     * model.
     */
    private final VirtualFileTableModel tableModel;

    private final JTable table;

    private final JButton addButton;
    private final JButton editButton;
    private final JButton insertButton;
    private final JButton moveUpButton;
    private final JButton moveDownButton;

    /**
     * All components are created before layoutComponents runs, because layout adds listeners,
     * labels and sizes to the buttons.
     */
    public VirtualFileListPanel(VfsFileListListener controller) {
        Assert.notNull(controller);
        this.controller = controller;
    	resources = new Resources(strings[0]);
    	tableModel = new VirtualFileTableModel();
    	table = new JTable(tableModel);
        addButton = new JButton();
        editButton = new JButton();
        insertButton = new JButton();
        moveUpButton = new JButton();
        moveDownButton = new JButton();

        layoutComponents();
    }

    /**
     * Each set...Enabled method toggles one fixed button: copy controls addButton, move controls
     * editButton, delete controls insertButton, rename controls moveUpButton and refresh controls
     * moveDownButton.
     */
    public void setCopyEnabled(boolean value) {
        addButton.setEnabled(value);
    }

    public void setMoveEnabled(boolean value) {
        editButton.setEnabled(value);
    }

    public void setDeleteEnabled(boolean value) {
        insertButton.setEnabled(value);
    }

    public void setRenameEnabled(boolean value) {
        moveUpButton.setEnabled(value);
    }

    public void setRefreshEnabled(boolean value) {
        moveDownButton.setEnabled(value);
    }

    /**
     * Moves the row at index up one place and returns its new index; for example, 3 gives 2, while
     * 0 stays 0. The model fires a full data change, which clears the JTable selection, so the
     * caller must reselect using the returned index.
     */
    public int translateIndex(int index) {
        return tableModel.moveUp(index);
    }

    /**
     * Moves the row down one place; the last row, or any index not below rowCount - 1, is returned
     * unchanged.
     */
    public int translateBackIndex(int index) {
        return tableModel.moveDown(index);
    }

    public void setSelectedIndex(int index) {
        table.getSelectionModel().setSelectionInterval(index, index);
    }

    public void addFile(VirtualFileDescriptor descriptor) {
        tableModel.addDescriptor(descriptor);
    }

    /**
     * Overwrites the row at atIndex and then removes the row after it, leaving one row fewer. If
     * atIndex + 1 does not exist, remove throws IndexOutOfBoundsException after the overwrite has
     * already happened.
     */
    public void insertFile(VirtualFileDescriptor descriptor, int atIndex) {
        tableModel.setDescriptorAt(descriptor, atIndex);
        tableModel.removeDescriptor(atIndex + 1);
    }

    /**
     * Removes the single row at index maxFiles, which must be below the row count.
     */
    public void setMaxItems(int maxFiles) {
        tableModel.removeDescriptor(maxFiles);
    }

    /**
     * Shows a yes/no question that includes the descriptor's path, and either returns normally or
     * lets the dialog's CancelledException reach the caller.
     */
    public void openFile(VirtualFileDescriptor descriptor) throws CancelledException {
        ConfirmationDialog.confirmYesNoQuestion(
                resources.getString(strings[20]),
                resources.getString(strings[19], descriptor.getPath())
        );
    }

    /**
     * Only shows an error dialog naming the descriptor's path; no row is removed here.
     */
    public void removeFile(VirtualFileDescriptor descriptor) {
        MessageDialog.showError(
                resources.getString(strings[15]),
                resources.getString(strings[16], descriptor.getPath())
        );
    }

    /**
     * The model builds a new array, so changing the returned array leaves the rows untouched.
     */
    public VirtualFileDescriptor[] getFiles() {
        return tableModel.getDescriptors();
    }

    public void setFiles(VirtualFileDescriptor[] files) {
        tableModel.setDescriptors(files);
    }

    /**
     * Places the table and the button panel in two BorderLayout regions, then sets the labels once
     * the buttons are in place.
     */
    private void layoutComponents() {
        setLayout(new BorderLayout(0, 0));
        add(createTablePanel(), strings[17]);
        add(createButtonPanel(), strings[18]);
        updateButtonLabels();
    }

    private JComponent createTablePanel() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        configureTable();
        panel.add(new JScrollPane(table), strings[17]);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    /**
     * Column 2 is the permissions column, and 15 px is only its minimum and starting width. Single
     * selection makes getSelectedRow name the only selected row.
     */
    private void configureTable() {
        table.setIntercellSpacing(new Dimension(0, 0));
        table.getTableHeader().setReorderingAllowed(false);
        table.getColumnModel().getColumn(2).setMinWidth(15);
        table.getColumnModel().getColumn(2).setPreferredWidth(15);
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getSelectionModel().addListSelectionListener(new SelectionListener(this));
    }

    /**
     * Sends the selected row, or -1 if none, together with the current row count.
     */
    private void notifySelectionChanged() {
        controller.onRowsChanged(
                this,
                table.getSelectedRow(),
                table.getRowCount()
        );
    }

    /**
     * Every button starts disabled except insertButton, which stays enabled until
     * setDeleteEnabled(false) is called. The button-to-listener pairs are: addButton and
     * DeleteListener, editButton and RenameListener, insertButton and CopyListener, moveUpButton
     * and MoveListener, moveDownButton and RefreshListener.
     */
    private JPanel createButtonPanel() {
        JPanel panel = new JPanel(new MigLayout(strings[2], strings[4], ""));
        addButton.setEnabled(false);
        addButton.addActionListener(new DeleteListener(this));
        panel.add(addButton, strings[1]);
        editButton.setEnabled(false);
        editButton.addActionListener(new RenameListener(this));
        panel.add(editButton);
        insertButton.addActionListener(new CopyListener(this));
        panel.add(insertButton, strings[3]);
        moveUpButton.setEnabled(false);
        moveUpButton.addActionListener(new MoveListener(this));
        panel.add(moveUpButton);
        moveDownButton.setEnabled(false);
        moveDownButton.addActionListener(new RefreshListener(this));
        panel.add(moveDownButton);
        panel.setBorder(UITools.createButtonsBorder());
        return panel;
    }

    /**
     * Passes the selected row without a guard, so -1 reaches the controller when nothing is
     * selected.
     */
    private void onInsertRequested() {
        controller.onRowChanged(
                this,
                table.getSelectedRow()
        );
    }

    /**
     * Like onInsertRequested, this can pass -1 to controller.onRowRemoved.
     */
    private void onDeleteRequested() {
    	controller.onRowRemoved(
                this,
                table.getSelectedRow()
        );
    }

    private void onAddRequested() {
        controller.onListChanged(this);
    }

    /**
     * Skips the call when nothing is selected (index -1); otherwise it passes the row's descriptor
     * and index to controller.onFileAdded.
     */
    private void onEditRequested() {
        int index = table.getSelectedRow();
        if (index > -1) {
            controller.onFileAdded(
                    this,
                    tableModel.getDescriptor(index),
                    index
            );
        }
    }

    /**
     * Uses the same guard as onEditRequested but reports through controller.onFileRemoved.
     */
    private void onPropertiesRequested() {
        int index = table.getSelectedRow();
        if (index > -1) {
            controller.onFileRemoved(
                    this,
                    tableModel.getDescriptor(index),
                    index
            );
        }
    }

	/**
	 * Each button gets its text and mnemonic from resources. makeSameWidth runs after the texts
	 * are set, so the widths match the loaded labels, in two groups.
	 */
	private void updateButtonLabels() {
		addButton.setText(resources.getString(strings[7]));
		addButton.setMnemonic(resources.getChar(strings[12]));

		editButton.setText(resources.getString(strings[11]));
		editButton.setMnemonic(resources.getChar(strings[8]));
		
		UITools.makeSameWidth(addButton, editButton);
		
		insertButton.setText(resources.getString(strings[9]));
		insertButton.setMnemonic(resources.getChar(strings[10]));

		moveUpButton.setText(resources.getString(strings[13]));
		moveUpButton.setMnemonic(resources.getChar(strings[6]));

		moveDownButton.setText(resources.getString(strings[14]));
		moveDownButton.setMnemonic(resources.getChar(strings[5]));
		
		UITools.makeSameWidth(insertButton, moveUpButton, moveDownButton);
	}

    // Entry points for the listener classes, which cannot reach the private handlers.
    static void selectionChanged(VirtualFileListPanel panel) {
        panel.notifySelectionChanged();
    }

    static void insertRequested(VirtualFileListPanel panel) {
        panel.onInsertRequested();
    }

    static void deleteRequested(VirtualFileListPanel panel) {
        panel.onDeleteRequested();
    }

    static void addRequested(VirtualFileListPanel panel) {
        panel.onAddRequested();
    }

    static void editRequested(VirtualFileListPanel panel) {
        panel.onEditRequested();
    }

    static void propertiesRequested(VirtualFileListPanel panel) {
        panel.onPropertiesRequested();
    }
    
    /**
     * Public static flag that AccessPermissionsCodec.parsePermissions inverts whenever Event.mode
     * is nonzero.
     */
    public static boolean toggleFlag;
    /**
     * Built once at class load, before any constructor reads strings[0] as the bundle name; each
     * entry passes through toXorChars and then xorDecode. The indices are fixed: 17 and 18 serve
     * as the BorderLayout constraints, and 2 and 4 as MigLayout constraints.
     */
    private static final String[] strings = {xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars(""))};
    
    /**
     * Pre-masks only a one-character string, by XOR with 72; strings of any other length pass
     * through unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 72;
        }
        return chars;
    }

    // Unmasks a string table entry with a repeating five-value XOR key.
    private static String xorDecode(char[] chars) {
        // Position j uses key {32, 52, 71, 50, 72}[j % 5]; for example, j = 7 gives 7 % 5 = 2 and
        // key 71. The array is changed in place.
        for (int j = 0; j < chars.length; j++) {
            int key;
            switch (j % 5) {
                case 0:
                    key = 32;
                    break;
                case 1:
                    key = 52;
                    break;
                case 2:
                    key = 71;
                    break;
                case 3:
                    key = 50;
                    break;
                default:
                    key = 72;
                    break;
            }
            chars[j] = (char) (chars[j] ^ key);
        }
        // Interning makes equal entries share one String instance.
        return new String(chars).intern();
    }

}
