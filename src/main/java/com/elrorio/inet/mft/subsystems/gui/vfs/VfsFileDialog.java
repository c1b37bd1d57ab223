/*
 * Builds a modal Swing dialog with a name field, a path field with a browse button, two grouped
 * radio buttons, a non-editable combo box, a grid of attribute check boxes and OK and Cancel
 * buttons, and exposes each control's state through getters and setters. A caller passes
 * FileDialogCallbacks to open, which fills the combo box and shows the dialog; as the dialog is
 * modal, that call blocks until close hides it. Clicks travel from small listener classes through
 * the static invoke methods to private notify methods, which call the callbacks with this dialog
 * so they can read its state. Texts, layout constraints and key binding names all come from the
 * indexed resourceKeys table.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.inet.mft.subsystems.gui.variable.TextComponentTarget;
import com.elrorio.inet.mft.subsystems.gui.variable.VariableEditor;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.Event;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.windows.CancelledException;
import com.elrorio.util.gui.windows.FileSelectionDialog;
import com.elrorio.util.gui.windows.MessageDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import net.miginfocom.swing.MigLayout;

public class VfsFileDialog implements FileSelectionDialog2 {

    /**
     * Fixed window size applied in initDialog; since the dialog is made non-resizable, the user
     * cannot change it.
     */
    private static final Dimension DIALOG_SIZE;
    private final Resources resources;
    private final JLabel headerLabel;
    private final JLabel nameLabel;
    private final JTextField nameField;
    private final JRadioButton nameRadio;
    private final JTextField pathField;
    private final JButton browseButton;
    private final JRadioButton directoryRadio;
    private final JComboBox choiceBox;
    private final JCheckBox recursiveBox;
    private final JCheckBox systemBox;
    private final JCheckBox archiveBox;
    private final JCheckBox encryptBox;
    private final JCheckBox compressBox;
    private final JCheckBox executableBox;
    private final JCheckBox sharedBox;
    private final JCheckBox followLinksBox;
    private final JCheckBox overwriteBox;
    private final JCheckBox skipBox;
    private final JCheckBox readOnlyBox;
    private final JCheckBox visibleBox;
    private final JButton selectButton;
    private final JButton okButton;
    private final JButton cancelButton;
    private final JDialog dialog;
    /**
     * Assigned by open and dereferenced by every notify method, so a click reaching those methods
     * before open has run would throw a NullPointerException.
     */
    private FileDialogCallbacks listener;
    /**
     * No code in this class writes this flag except setConfirmed; closing or clicking OK leaves it
     * unchanged unless the callbacks set it.
     */
    private boolean confirmed;
    /**
     * Stored and handed back as given by its setter and getter; nothing in this class reads it
     * otherwise.
     */
    private VirtualFileDescriptor selectedFile;
    /**
     * Target for setFilter, replaced on each call to updateFocusedField; null means setFilter does
     * nothing.
     */
    private VariableEditor variableEditor;

    /**
     * Every use site picks an entry by its index (3 for the bundle name, others for layout
     * constraints, binding names and text keys), so inserting or removing an entry shifts every
     * later lookup.
     */
    private static final String[] resourceKeys = {
            decryptString(toXorChars(""))
            , decryptString(toXorChars(""))
            , decryptString(toXorChars(""))
            , decryptString(toXorChars(""))
            , decryptString(toXorChars(""))
            , decryptString(toXorChars(""))
            , decryptString(toXorChars(""))
            , decryptString(toXorChars(""))
            , decryptString(toXorChars(""))
            , decryptString(toXorChars(""))
            , decryptString(toXorChars(""))
            , decryptString(toXorChars(""))
            , decryptString(toXorChars(""))
            , decryptString(toXorChars(""))
            , decryptString(toXorChars(""))
            , decryptString(toXorChars(""))
            , decryptString(toXorChars(""))
            , decryptString(toXorChars(""))
            , decryptString(toXorChars(""))
            , decryptString(toXorChars(""))
            , decryptString(toXorChars(""))
            , decryptString(toXorChars(""))
            , decryptString(toXorChars(""))
            , decryptString(toXorChars(""))
            , decryptString(toXorChars(""))
            , decryptString(toXorChars(""))
            , decryptString(toXorChars(""))
            , decryptString(toXorChars(""))
            , decryptString(toXorChars(""))
            , decryptString(toXorChars(""))
            , decryptString(toXorChars(""))
            , decryptString(toXorChars(""))
            , decryptString(toXorChars(""))
            , decryptString(toXorChars(""))
            , decryptString(toXorChars(""))
            , decryptString(toXorChars(""))
            , decryptString(toXorChars(""))
            , decryptString(toXorChars(""))
            , decryptString(toXorChars(""))
            , decryptString(toXorChars(""))
            , decryptString(toXorChars(""))
            , decryptString(toXorChars(""))
            , decryptString(toXorChars(""))
            , decryptString(toXorChars(""))
            , decryptString(toXorChars(""))
            , decryptString(toXorChars(""))
            , decryptString(toXorChars(""))
            , decryptString(toXorChars(""))
            , decryptString(toXorChars(""))
    };

    static {
        DIALOG_SIZE = new Dimension(500, 537);
    }

    /**
     * Every component must exist before initDialog runs, because the panel builders add these
     * fields to panels, attach listeners to them and set their texts.
     */
    public VfsFileDialog() {
        boolean toggled = VirtualFileListPanel.toggleFlag;


        // The Resources bundle is named by entry 3; every later text, mnemonic and message lookup
        // goes through it.
        this.resources = new Resources(resourceKeys[3]);

        this.headerLabel = new JLabel();
        this.nameLabel = new JLabel();
        this.nameField = new JTextField();
        this.nameRadio = new JRadioButton();
        this.pathField = new JTextField();
        this.browseButton = new JButton();
        this.directoryRadio = new JRadioButton();
        this.choiceBox = new JComboBox();
        this.recursiveBox = new JCheckBox();
        this.followLinksBox = new JCheckBox();
        this.systemBox = new JCheckBox();
        this.readOnlyBox = new JCheckBox();
        this.skipBox = new JCheckBox();
        this.archiveBox = new JCheckBox();
        this.visibleBox = new JCheckBox();
        this.executableBox = new JCheckBox();
        this.encryptBox = new JCheckBox();
        this.sharedBox = new JCheckBox();
        this.compressBox = new JCheckBox();
        this.overwriteBox = new JCheckBox();
        this.selectButton = new JButton();
        this.okButton = new JButton();
        this.cancelButton = new JButton();
        this.dialog = new JDialog();
        initDialog();
        if (toggled) {
            int count = Event.counter;
            count += 1;
            Event.counter = count;
        }
    }


    /**
     * Assert.notNull rejects a null callbacks argument before any state changes, so a failed call
     * leaves the previous listener and combo items in place.
     */
    public void open(FileDialogCallbacks callbacks, String... names) {
        boolean toggled = VirtualFileListPanel.toggleFlag;


        Assert.notNull(callbacks);

        this.listener = callbacks;
        // Clearing first keeps items from piling up across repeated opens; duplicate names are
        // still added as separate items, and an empty names array leaves the box empty so
        // getCurrentPath returns null.
        choiceBox.removeAllItems();
        for (String name : names) {
            choiceBox.addItem(name);
            // When VirtualFileListPanel.toggleFlag was set on entry, the loop stops after adding
            // the first name.
            if (toggled) {
                break;
            }
        }
        // A modal JDialog's setVisible(true) does not return until the dialog is hidden, so the
        // callbacks must call close for open to return.
        dialog.setVisible(true);
    }


    /**
     * Hiding releases the call blocked in open; dispose then frees the window's native resources.
     */
    public void close() {
        dialog.setVisible(false);
        dialog.dispose();
    }

    public String getSourcePath() {
        return nameField.getText();
    }

    public void setSourcePath(String path) {
        nameField.setText(path);
    }

    public void setShowHidden(boolean enabled) {
        nameField.setEnabled(enabled);
    }

    public String getTargetPath() {
        return pathField.getText();
    }

    public void setTargetPath(String path) {
        pathField.setText(path);
    }

    public void setAllowMultiple(boolean allowed) {
        // nameRadio and directoryRadio share a ButtonGroup, so passing true here also deselects
        // directoryRadio.
        nameRadio.setSelected(allowed);
    }

    public boolean isAllowMultiple() {
        return nameRadio.isSelected();
    }

    /**
     * Path field, browse button and recursive box are switched together as one section.
     */
    public void setPathSectionEnabled(boolean enabled) {
        pathField.setEnabled(enabled);
        browseButton.setEnabled(enabled);
        recursiveBox.setEnabled(enabled);
    }

    public String getCurrentPath() {
        // getSelectedIndex is -1 when nothing is selected, for example after open received no
        // names; returning null then avoids calling toString on a null item.
        return choiceBox.getSelectedIndex() != -1 ? choiceBox.getSelectedItem().toString() : null;
    }

    public void setCurrentPath(String path) {
        // For a non-editable JComboBox, a value that is not among the items leaves the current
        // selection unchanged.
        choiceBox.setSelectedItem(path);
    }

    public void setDirectoryRadioSelected(boolean selected) {
        directoryRadio.setSelected(selected);
    }

    public boolean isDirectoryRadioSelected() {
        return directoryRadio.isSelected();
    }

    public void setChoiceEnabled(boolean enabled) {
        choiceBox.setEnabled(enabled);
    }

    public void setDirectoryRadioEnabled(boolean enabled) {
        directoryRadio.setEnabled(enabled);
    }

    public boolean isRecursive() {
        return recursiveBox.isSelected();
    }

    public void setRecursive(boolean recursive) {
        recursiveBox.setSelected(recursive);
    }

    public boolean isVisible() {
        return visibleBox.isSelected();
    }

    public void setVisible(boolean show) {
        visibleBox.setSelected(show);
    }

    public boolean isReadOnly() {
        return readOnlyBox.isSelected();
    }

    public void setReadOnly(boolean readOnly) {
        readOnlyBox.setSelected(readOnly);
    }

    public boolean isSystem() {
        return systemBox.isSelected();
    }

    public void setSystem(boolean system) {
        systemBox.setSelected(system);
    }

    public boolean isArchive() {
        return archiveBox.isSelected();
    }

    public void setArchive(boolean archive) {
        archiveBox.setSelected(archive);
    }

    public boolean isCompressed() {
        return compressBox.isSelected();
    }

    public void setCompressed(boolean compressed) {
        compressBox.setSelected(compressed);
    }

    public boolean isEncrypted() {
        return encryptBox.isSelected();
    }

    public void setEncrypted(boolean encrypted) {
        encryptBox.setSelected(encrypted);
    }

    public boolean isExecutable() {
        return executableBox.isSelected();
    }

    public void setExecutable(boolean executable) {
        executableBox.setSelected(executable);
    }

    public boolean isShared() {
        return sharedBox.isSelected();
    }

    public void setShared(boolean shared) {
        sharedBox.setSelected(shared);
    }

    public boolean isFollowLinks() {
        return followLinksBox.isSelected();
    }

    public void setFollowLinks(boolean followLinks) {
        followLinksBox.setSelected(followLinks);
    }

    public boolean isOverwrite() {
        return skipBox.isSelected();
    }

    public void setOverwrite(boolean overwrite) {
        skipBox.setSelected(overwrite);
    }

    public boolean isSkip() {
        return overwriteBox.isSelected();
    }

    public void setSkip(boolean skip) {
        overwriteBox.setSelected(skip);
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    public VirtualFileDescriptor getSelectedDescriptor() {
        return selectedFile;
    }

    public void setSelectedDescriptor(VirtualFileDescriptor selected) {
        selectedFile = selected;
    }


    /**
     * Inserts the text at whichever text component updateFocusedField last recorded; does nothing
     * if none was recorded or the last one was not a text component.
     */
    public void setFilter(String defaultTarget) {
        if (variableEditor != null) {
            variableEditor.insert(defaultTarget);
        }
    }


    public String getSelectedPath() throws CancelledException {
        // Opens a directory chooser with title and message from entries 46 and 47 and returns the
        // chosen directory's absolute path; a CancelledException from the chooser propagates to
        // the caller.
        return FileSelectionDialog.getDirectory(resources.getString(resourceKeys[46]), resources.getString(resourceKeys[47])).getAbsolutePath();
    }


    /**
     * Shows an error message under the title in entry 11, then moves focus to the name field;
     * hideDialog and resetDialog follow the same pattern with other messages and focus targets.
     */
    public void showDialog() {
        MessageDialog.showError(resources.getString(resourceKeys[11]), resources.getString(resourceKeys[39]));
        nameField.requestFocus();
    }


    public void hideDialog() {
        // Same title as showDialog with the message from entry 10; focus goes to the path field
        // afterwards.
        MessageDialog.showError(resources.getString(resourceKeys[11]), resources.getString(resourceKeys[10]));
        pathField.requestFocus();
    }


    public void resetDialog() {
        // Same title as showDialog with the message from entry 48; focus goes to the combo box
        // afterwards.
        MessageDialog.showError(resources.getString(resourceKeys[11]), resources.getString(resourceKeys[48]));
        choiceBox.requestFocus();
    }


    /**
     * Reached only through invokeHandleBrowse and behaves exactly like notifyBrowse.
     */
    private void handleBrowse() {
        notifyBrowse();
    }


    /**
     * Each notify method passes this dialog, so the callback reads the user's entries through the
     * public getters rather than receiving them as arguments.
     */
    private void notifyConfirm() {
        listener.save(this);
    }

    private void notifyBrowse() {
        listener.cancel(this);
    }

    private void notifyNameChanged() {
        listener.selectLocal(this);
    }

    private void notifyPathChanged() {
        listener.selectRemote(this);
    }

    private void notifyChoiceChanged() {
        listener.applyPath(this);
    }

    private void notifyCancel() {
        listener.resolveVariables(this);
    }

    // Remembers the text component that last had focus so variables can be inserted into it
    private void updateFocusedField(FocusEvent event) {
        // The opposite component may be null, for example when focus moves in from another window;
        // instanceof is false for null, so variableEditor is reset to null in that case.
        Component oppositeComponent = event.getOppositeComponent();
        variableEditor = oppositeComponent instanceof JTextComponent ? new TextComponentTarget((JTextComponent) oppositeComponent) : null;
    }

    private void initDialog() {
        dialog.setContentPane(buildContentPane());
        // Value 0 is WindowConstants.DO_NOTHING_ON_CLOSE, so the window's close box only reaches
        // the WindowCloseListener added next.
        dialog.setDefaultCloseOperation(0);
        dialog.addWindowListener(new WindowCloseListener(this));
        dialog.setModal(true);
        dialog.setResizable(false);
        dialog.setSize(DIALOG_SIZE);
        // A null reference component centres the dialog on the screen.
        dialog.setLocationRelativeTo(null);
        // Key bindings go on the content pane, so they must be set up after setContentPane has
        // installed the built panel.
        setupKeyStrokes();
        applyTexts();
    }

    private JComponent buildContentPane() {
        // Header, input and button panels go into the BorderLayout regions given by entries 9, 8
        // and 7.
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        panel.add(buildHeaderPanel(), resourceKeys[9]);
        panel.add(buildInputPanel(), resourceKeys[8]);
        panel.add(buildButtonPanel(), resourceKeys[7]);
        return panel;
    }

    private JPanel buildHeaderPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        panel.setBackground(Color.WHITE);
        panel.add(headerLabel);
        panel.setBorder(new ButtomEtchedBorder());
        return panel;
    }

    private JPanel buildInputPanel() {
        // MigLayout takes layout, column and row constraints in that order, here entries 6, 41 and
        // 2.
        JPanel panel = new JPanel(new MigLayout(resourceKeys[6], resourceKeys[41], resourceKeys[2]));
        panel.add(nameLabel);
        panel.add(nameField, resourceKeys[44]);
        // The group makes the name and directory radio buttons mutually exclusive; it is local,
        // but the buttons keep a reference to it.
        ButtonGroup group = new ButtonGroup();
        nameRadio.addActionListener(new NameRadioListener(this));
        group.add(nameRadio);
        panel.add(nameRadio);
        panel.add(pathField, resourceKeys[45]);
        browseButton.addActionListener(new BrowseListener(this));
        panel.add(browseButton, resourceKeys[1]);
        directoryRadio.addActionListener(new DirectoryRadioListener(this));
        group.add(directoryRadio);
        panel.add(directoryRadio);
        // Non-editable, so the user can choose only among the names passed to open.
        choiceBox.setEditable(false);
        panel.add(choiceBox, resourceKeys[1]);
        panel.add(recursiveBox, resourceKeys[40]);
        panel.add(buildOptionsPanel(), resourceKeys[42]);
        selectButton.addActionListener(new ChooseListener(this));
        // The select button also gets a focus listener, which supplies the FocusEvent that the
        // static invokeUpdateFocusedField bridge accepts.
        selectButton.addFocusListener(new FocusFieldListener(this));
        panel.add(selectButton, resourceKeys[43]);
        panel.setBorder(UITools.createDataBorder());
        return panel;
    }

    private JPanel buildOptionsPanel() {
        // Check boxes flow across the columns given by entry 0; entry 1 on readOnlyBox,
        // visibleBox, encryptBox and compressBox controls where each row ends.
        JPanel panel = new JPanel(new MigLayout("", resourceKeys[0], resourceKeys[2]));
        panel.add(followLinksBox);
        panel.add(systemBox);
        panel.add(readOnlyBox, resourceKeys[1]);
        panel.add(skipBox);
        panel.add(archiveBox);
        panel.add(visibleBox, resourceKeys[1]);
        panel.add(executableBox);
        panel.add(encryptBox, resourceKeys[1]);
        panel.add(sharedBox);
        panel.add(compressBox, resourceKeys[1]);
        panel.add(overwriteBox);
        panel.setBorder(BorderFactory.createEtchedBorder());
        return panel;
    }

    private JPanel buildButtonPanel() {
        // Shares the layout constraints in entry 6 with the input panel, with columns from entry 5
        // and no row constraints.
        JPanel panel = new JPanel(new MigLayout(resourceKeys[6], resourceKeys[5], ""));
        okButton.addActionListener(new OkListener(this));
        panel.add(okButton, resourceKeys[4]);
        cancelButton.addActionListener(new CancelListener(this));
        panel.add(cancelButton);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private void setupKeyStrokes() {
        // Enter and Escape are bound on the content pane under the binding names in entries 37 and
        // 38, each paired with its button's Action.
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ENTER, resourceKeys[37], okButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, resourceKeys[38], cancelButton.getAction());
    }

    private void applyTexts() {
        // Every text and mnemonic is looked up by key in the bundle opened in the constructor, so
        // the dialog's labels change only through that bundle.
        dialog.setTitle(resources.getString(resourceKeys[14]));
        headerLabel.setText(resources.getString(resourceKeys[30]));
        nameLabel.setText(resources.getString(resourceKeys[20]));
        nameRadio.setText(resources.getString(resourceKeys[22]));
        browseButton.setText(resources.getString(resourceKeys[34]));
        browseButton.setMnemonic(resources.getChar(resourceKeys[32]));
        directoryRadio.setText(resources.getString(resourceKeys[35]));
        recursiveBox.setText(resources.getString(resourceKeys[27]));
        systemBox.setText(resources.getString(resourceKeys[13]));
        archiveBox.setText(resources.getString(resourceKeys[12]));
        encryptBox.setText(resources.getString(resourceKeys[19]));
        compressBox.setText(resources.getString(resourceKeys[18]));
        executableBox.setText(resources.getString(resourceKeys[25]));
        sharedBox.setText(resources.getString(resourceKeys[36]));
        followLinksBox.setText(resources.getString(resourceKeys[28]));
        overwriteBox.setText(resources.getString(resourceKeys[21]));
        skipBox.setText(resources.getString(resourceKeys[17]));
        readOnlyBox.setText(resources.getString(resourceKeys[26]));
        visibleBox.setText(resources.getString(resourceKeys[29]));
        selectButton.setText(resources.getString(resourceKeys[31]));
        selectButton.setMnemonic(resources.getChar(resourceKeys[24]));
        okButton.setText(resources.getString(resourceKeys[33]));
        okButton.setMnemonic(resources.getChar(resourceKeys[23]));
        cancelButton.setText(resources.getString(resourceKeys[15]));
        cancelButton.setMnemonic(resources.getChar(resourceKeys[16]));
        // Called last, after every button text has been set.
        UITools.makeSameWidth(okButton, cancelButton);
    }

    /**
     * These package-private static bridges let the listener classes in this package reach private
     * methods; for example OkListener calls invokeNotifyConfirm, which runs notifyConfirm, which
     * calls listener.save(this).
     */
    static void invokeHandleBrowse(VfsFileDialog vfsdialog) {
        vfsdialog.handleBrowse();
    }

    static void invokeNotifyNameChanged(VfsFileDialog vfsdialog) {
        vfsdialog.notifyNameChanged();
    }

    static void invokeNotifyChoiceChanged(VfsFileDialog vfsdialog) {
        vfsdialog.notifyChoiceChanged();
    }

    static void invokeNotifyPathChanged(VfsFileDialog vfsdialog) {
        vfsdialog.notifyPathChanged();
    }

    static void invokeNotifyCancel(VfsFileDialog vfsdialog) {
        vfsdialog.notifyCancel();
    }

    static void invokeUpdateFocusedField(VfsFileDialog vfsdialog, FocusEvent focusevent) {
        vfsdialog.updateFocusedField(focusevent);
    }

    static void invokeNotifyConfirm(VfsFileDialog vfsdialog) {
        vfsdialog.notifyConfirm();
    }

    static void invokeNotifyBrowse(VfsFileDialog vfsdialog) {
        vfsdialog.notifyBrowse();
    }

    // Single-character strings get an extra XOR before the common decoding step
    private static char[] toXorChars(String input) {
        // toCharArray returns a new array, so the in-place changes here and in decryptString never
        // touch the input string.
        char[] data = input.toCharArray();
        if (data.length == 1) {
            // For a one-char input, the char is XORed with 22 here and with 126 at index 0 in
            // decryptString, a net XOR of 22 ^ 126 = 104.
            data[0] = (char) (data[0] ^ 22);
        }
        return data;
    }

    // Decodes a string XORed with a repeating five-value key
    private static String decryptString(char[] data) {
        int len = data.length;
        // The key repeats by position: indices 0 to 4 use 126, 54, 13, 114 and 22, so index 7 has
        // 7 % 5 = 2 and is XORed with 13.
        for (int i = 0; len > i; i += 1) {
            char value = data[i];

            switch (i % 5) {
                case 0: {
                    data[i] = (char) (value ^ 126); break;
                }
                case 1: {
                    data[i] = (char) (value ^ 54); break;
                }
                case 2: {
                    data[i] = (char) (value ^ 13); break;
                }
                case 3: {
                    data[i] = (char) (value ^ 114); break;
                }
                default: {
                    data[i] = (char) (value ^ 22); break;
                }
            }
        }
        // intern returns the pooled instance, so equal results share one String object.
        return new String(data).intern();
    }
}
