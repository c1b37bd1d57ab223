/*
 * Builds a modal Swing dialog that shows an account template's fields on three tabs and acts as
 * the AccountTemplateView for a controller. The constructor creates every component, then
 * initDialog lays them out, attaches listeners and applies resource texts. show stores the
 * controller and blocks until hide is called. Small package listener classes reach private
 * handlers through static bridge methods. The button, checkbox and list handlers forward to the
 * controller, which writes back through the view setters and the modified flag. A focus listener
 * on the variable button remembers the previously focused text field, so insertVariable can place
 * text there.
 */
package com.elrorio.inet.mft.subsystems.gui.template;

import com.elrorio.inet.mft.subsystems.gui.variable.TextComponentTarget;
import com.elrorio.inet.mft.subsystems.gui.variable.VariableEditor;
import com.elrorio.inet.mft.subsystems.gui.vfs.VfsEntryBrowser;
import com.elrorio.inet.mft.subsystems.gui.vfs.VirtualFileListPanel;
import com.elrorio.inet.mft.subsystems.ReplacerFactory;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.inet.vfs.Quota;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Resources;
import com.elrorio.util.event.Event;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.elements.SelectableList;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.windows.MessageDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import net.miginfocom.swing.MigLayout;

/**
 * GUI dialog to create or edit an account template.
 *
 */
public class AccountTemplateDialog implements AccountTemplateView {
    /**
     * Fixed window size; the dialog is made non-resizable in initDialog, so this is also its final
     * size.
     */
    private static final Dimension DIALOG_SIZE = new Dimension(600, 500);

    private static final String UNUSED_TEXT = decodeString(toXorChars(""));

    private static final int ONE_MEGABYTE = 1048576;

    /**
     * Source of every visible text and mnemonic; it is opened with labels[0], and applyLabels
     * looks entries up by keys taken from labels.
     */
    private final Resources resources;
    private final JLabel headerLabel;
    private final JLabel nameLabel;
    private final JTextField nameField;
    private final JLabel ownerLabel;
    private final JTextField ownerField;
    private final JCheckBox enabledBox;
    /**
     * Enabled and disabled through the controller's enableType, which runs when the enabled
     * checkbox changes state and when the presenter resets the fields.
     */
    private final JComboBox typeCombo;
    private final JLabel typeLabel;
    private final SelectableList groupList;
    private final JLabel groupLabel;
    private final JTextField homeField;
    private final JLabel quotaLabel;
    private final JTextField quotaField;
    private final JTextField limitField;
    /**
     * Content of the third tab; it browses virtual file entries starting from an empty root list.
     */
    private final VirtualFileListPanel vfsPanel;
    private final JTabbedPane tabs;
    private final JButton variableButton;
    private final JButton cancelButton;
    private final JButton okButton;
    private final JDialog dialog;
    /**
     * Null until show runs; the button, checkbox and list handlers all dereference it, so show
     * must be called before the user can act on the dialog.
     */
    private AccountTemplateController controller;
    /**
     * Held only for the controller; it changes only through setAccountTemplate and is null until
     * that is called.
     */
    private AccountTemplate accountTemplate;
    /**
     * Result flag that the controller's confirm and cancel set just before hiding; the presenter
     * treats true as a cancelled dialog.
     */
    private boolean modified;
    /**
     * Insertion target for insertVariable, recorded when the variable button gains focus; null
     * when the component that lost focus was not a text component.
     */
    private VariableEditor focusedField;
    public static boolean flag;
    /**
     * Decoded once at class initialisation; entries are used by index as the resource bundle name,
     * resource keys, layout constraints and key-binding names, so an index must match its use
     * site.
     */
    private static final String[] labels = new String[]{
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
    };

    /**
     * Every final component is created before initDialog, because initDialog adds them to panels
     * and attaches listeners to them.
     */
    public AccountTemplateDialog() {
        boolean f = flag;
        this.resources = new Resources(labels[0]);
        this.headerLabel = new JLabel();
        this.nameLabel = new JLabel();
        this.nameField = new JTextField();
        this.ownerLabel = new JLabel();
        this.ownerField = new JTextField();
        this.enabledBox = new JCheckBox();
        this.typeCombo = new JComboBox();
        this.typeLabel = new JLabel();
        this.groupList = new SelectableList();
        this.groupLabel = new JLabel();
        this.homeField = new JTextField();
        this.quotaLabel = new JLabel();
        this.quotaField = new JTextField(5);
        this.limitField = new JTextField(15);
        // The browser gets an empty root array and the error labels from ReplacerFactory.
        this.vfsPanel = new VirtualFileListPanel(new VfsEntryBrowser(new String[0], ReplacerFactory.errorLabels));
        this.tabs = new JTabbedPane();
        this.variableButton = new JButton();
        this.cancelButton = new JButton();
        this.okButton = new JButton();
        this.dialog = new JDialog();
        // Must run last: it reads all the components created above.
        initDialog();
        if(f) Event.counter++;
    }

    /**
     * Because the dialog is modal, setVisible(true) blocks the caller until hide runs, so the
     * presenter can read isModified as soon as this returns.
     */
    public void show(AccountTemplateController controller) {
        Assert.notNull(controller);

        // The controller has to be stored before the dialog becomes visible, since the event
        // handlers that run while show is blocked call through it.
        this.controller = controller;

        dialog.setVisible(true);
    }

    /**
     * Hiding releases the blocked show call; dispose then frees the window's native resources, and
     * the dialog is rebuilt from its components if it is shown again.
     */
    public void hide() {
        dialog.setVisible(false);
        dialog.dispose();
    }

    public AccountTemplate getAccountTemplate() {
        return accountTemplate;
    }

    public void setAccountTemplate(AccountTemplate accountTemplate) {
        this.accountTemplate = accountTemplate;
    }

    public String getName() {
        return nameField.getText();
    }

    public void setName(String name) {
        nameField.setText(name);
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    /**
     * Shows an error message built from two resource strings, then puts the caret back in the name
     * field for correction.
     */
    public void showError() {
        MessageDialog.showError(resources.getString(labels[2]), resources.getString(labels[1]));
        nameField.requestFocus();
    }

    public String getOwner() {
        return ownerField.getText();
    }

    public void setOwner(String owner) {
        ownerField.setText(owner);
    }

    public boolean isEnabled() {
        return enabledBox.isSelected();
    }

    public void setEnabled(boolean enabled) {
        enabledBox.setSelected(enabled);
    }

    /**
     * Throws NullPointerException when the combo has no selected item, because toString is called
     * on the selection directly.
     */
    public String getType() {
        return typeCombo.getSelectedItem().toString();
    }

    public void setType(String type) {
        typeCombo.setSelectedItem(type);
    }

    public void setTypeEnabled(boolean enabled) {
        typeCombo.setEnabled(enabled);
    }

    public void setCheckBoxEnabled(boolean enabled) {
        enabledBox.setEnabled(enabled);
    }

    public String getHome() {
        return homeField.getText();
    }

    public void setHome(String home) {
        homeField.setText(home);
    }

    public String getQuota() {
        return quotaField.getText();
    }

    public void setQuota(String quota) {
        quotaField.setText(quota);
    }

    public String getLimit() {
        return limitField.getText();
    }

    public void setLimit(String limit) {
        limitField.setText(limit);
    }

    public String getSecret() {
        return null;
    }

    public void setSecret(String secret) {
    }

    /**
     * The target array is sized to the current selection, so an empty selection yields an empty
     * array.
     */
    public String[] getGroups() {
        Object[] objects = groupList.getSelected();
        return CollectionTools.copy(objects, new String[objects.length]);
    }

    public void setGroups(String[] groups) {
        groupList.setSelected(groups);
    }

    /**
     * Reached through the controller's selectGroup; onSelect on the list applies the change.
     */
    public void selectGroup(int index) {
        groupList.onSelect(index);
    }

    public long getDiskQuota() {
        return 0;
    }

    public void setDiskQuota(long quota) {
    }

    public Quota getFileQuota() {
        return null;
    }

    public void setFileQuota(Quota quota) {
    }

    public Quota getFolderQuota() {
        return null;
    }

    public void setFolderQuota(Quota quota) {
    }

    public Quota getTotalQuota() {
        return null;
    }

    public void setTotalQuota(Quota quota) {
    }

    public boolean isAllowUpload() {
        return false;
    }

    public void setAllowUpload(boolean value) {
    }

    public boolean isAllowDownload() {
        return false;
    }

    public void setAllowDownload(boolean value) {
    }

    public boolean isAllowDelete() {
        return false;
    }

    public void setAllowDelete(boolean value) {
    }

    public boolean isAllowRename() {
        return false;
    }

    public void setAllowRename(boolean value) {
    }

    public boolean isAllowMkdir() {
        return false;
    }

    public void setAllowMkdir(boolean value) {
    }

    public VirtualFileDescriptor[] getFiles() {
        return new VirtualFileDescriptor[0];
    }

    public void setFiles(VirtualFileDescriptor[] files) {
    }

    public Integer getMaxConnections() {
        return null;
    }

    public void setMaxConnections(Integer maxConnections) {
    }

    public boolean isGuest() {
        return false;
    }

    public void setGuest(boolean value) {
    }

    public boolean isLocked() {
        return false;
    }

    public void setLocked(boolean value) {
    }

    public boolean isHidden() {
        return false;
    }

    public void setHidden(boolean value) {
    }

    public String getComment() {
        return null;
    }

    public void setComment(String comment) {
    }

    public boolean isAnonymous() {
        return false;
    }

    public void setAnonymous(boolean value) {
    }

    public boolean isReadOnly() {
        return false;
    }

    public void setReadOnly(boolean value) {
    }

    /**
     * Does nothing when no text field was focused before the variable button, so a variable is
     * never inserted into a non-text component.
     */
    public void insertVariable(String variable) {
        if (focusedField != null) {
            focusedField.insert(variable);
        }
    }

    /**
     * Window close takes the same path as the OK button's handler, so closing the window and that
     * button end the dialog the same way.
     */
    private void onWindowClosing() {
        onOkRequested();
    }

    private void onVariableRequested() {
        controller.requestVariable(this);
    }

    /**
     * Runs when the variable button gains focus; the opposite component is the one that just lost
     * focus, i.e. the field the user was editing. For example, moving from the home field to the
     * button records homeField.
     */
    private void updateFocusedField(FocusEvent e) {
        Component component = e.getOppositeComponent();
        focusedField = component instanceof JTextComponent ? new TextComponentTarget((JTextComponent) component) : null;
    }

    private void onCancelRequested() {
        controller.confirm(AccountTemplateDialog.this);
    }

    private void onOkRequested() {
        controller.cancel(AccountTemplateDialog.this);
    }

    /**
     * Closing is routed through WindowCloseListener, because DO_NOTHING_ON_CLOSE stops Swing from
     * hiding the dialog itself. setLocationRelativeTo(null) centres it on screen.
     */
    private void initDialog() {
        dialog.setContentPane(buildContentPanel());
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowCloseListener(this));
        dialog.setModal(true);
        dialog.setResizable(false);
        dialog.setSize(DIALOG_SIZE);
        dialog.setLocationRelativeTo(null);
        // Labels come last: applyLabels sets tab titles by index, so the three tabs must already
        // exist or setTitleAt would throw.
        setupShortcuts();
        applyLabels();
    }

    /**
     * Header, tabs and buttons are placed in a BorderLayout by the constraint strings held in
     * labels.
     */
    private JPanel buildContentPanel() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        panel.add(buildHeaderPanel(), labels[32]);
        panel.add(buildTabs(), labels[6]);
        panel.add(buildButtonPanel(), labels[31]);
        return panel;
    }

    private JPanel buildHeaderPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        panel.setBackground(Color.WHITE);
        panel.add(headerLabel);
        panel.setBorder(new ButtomEtchedBorder());
        return panel;
    }

    private JComponent buildTabs() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        // Tabs are added with blank titles; applyLabels fills titles 0 to 2 in this same order, so
        // reordering here requires changing those indexes too.
        tabs.addTab("", buildNamePanel());
        tabs.addTab("", buildDetailsPanel());
        tabs.addTab("", vfsPanel);
        panel.add(tabs, labels[6]);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private JComponent buildNamePanel() {
        JPanel panel = new JPanel(new MigLayout(labels[4], labels[27], labels[26]));
        panel.add(nameLabel);
        panel.add(nameField, labels[30]);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    /**
     * Owner, enabled checkbox, type, groups, home and the quota and limit pair, placed by
     * MigLayout constraints from labels.
     */
    private JComponent buildDetailsPanel() {
        JPanel panel = new JPanel(new MigLayout(labels[4], labels[27], labels[26]));
        panel.add(ownerLabel);
        panel.add(ownerField, labels[30]);
        // Toggling the checkbox reports the new state to the controller, which enables or disables
        // the type combo.
        enabledBox.addItemListener(new CheckBoxListener(this));
        panel.add(enabledBox);
        panel.add(typeCombo, labels[29]);
        panel.add(typeLabel);
        groupList.setSelectionMode(0);
        groupList.setLayoutOrientation(0);
        // Mouse clicks and the Enter or Space keys on the list both route the chosen index through
        // the controller, which calls back selectGroup on this view.
        groupList.addMouseListener(new ListMouseListener(this));
        groupList.addKeyListener(new SelectOnEnterListener(this));
        panel.add(new JScrollPane(groupList), labels[28]);
        panel.add(new JLabel(),labels[29]);
        panel.add(groupLabel);
        panel.add(homeField, labels[30]);
        panel.add(quotaLabel);
        panel.add(quotaField, labels[25]);
        panel.add(limitField, labels[24]);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    /**
     * Round trip through the controller instead of calling groupList directly, so the controller
     * decides what a selection does.
     */
    private void applyGroupSelection(int index) {
        controller.selectGroup(this, index);
    }

    private void applyTypeEnabled(boolean checked) {
        controller.enableType(this, checked);
    }

    /**
     * The variable button's action asks the controller for a variable; the cancel and OK buttons
     * each end the dialog through their listener classes.
     */
    private JPanel buildButtonPanel() {
        JPanel panel = new JPanel(new MigLayout(labels[4], labels[5], ""));
        variableButton.addActionListener(new OkListener(this));
        // Records the insertion target at the moment this button takes focus, before its action
        // fires.
        variableButton.addFocusListener(new VariableFocusListener(this));
        panel.add(variableButton);
        cancelButton.addActionListener(new CancelListener(this));
        panel.add(cancelButton, labels[3]);
        okButton.addActionListener(new VariableButtonListener(this));
        panel.add(okButton);
        panel.setBorder(UITools.createButtonsBorder());
        return panel;
    }

    /**
     * Binds Enter and Escape on the tab pane to the buttons' actions, under binding names taken
     * from labels.
     */
    private void setupShortcuts() {
        UITools.setupStroke(tabs, KeyEvent.VK_ENTER, labels[33], cancelButton.getAction());
        UITools.setupStroke(tabs, KeyEvent.VK_ESCAPE, labels[34], okButton.getAction());
    }

    /**
     * Fills in every visible text and mnemonic from the resource bundle.
     */
    private void applyLabels() {
        headerLabel.setText(resources.getString(labels[11]));
        // Indexes 0, 1 and 2 match the order in which buildTabs adds the name, details and file
        // tabs.
        tabs.setTitleAt(0, resources.getString(labels[13]));
        tabs.setTitleAt(1, resources.getString(labels[12]));
        tabs.setTitleAt(2, resources.getString(labels[21]));
        nameLabel.setText(resources.getString(labels[19]));
        ownerLabel.setText(resources.getString(labels[9]));
        enabledBox.setText(resources.getString(labels[17]));
        typeLabel.setText(resources.getString(labels[7]));
        groupLabel.setText(resources.getString(labels[10]));
        quotaLabel.setText(resources.getString(labels[16]));
        dialog.setTitle(resources.getString(labels[18]));
        variableButton.setText(resources.getString(labels[15]));
        // Mnemonics are read as single characters from the bundle.
        variableButton.setMnemonic(resources.getChar(labels[22]));
        cancelButton.setText(resources.getString(labels[23]));
        cancelButton.setMnemonic(resources.getChar(labels[20]));
        okButton.setText(resources.getString(labels[8]));
        okButton.setMnemonic(resources.getChar(labels[14]));
        // Runs after the button texts are set, because each button's preferred width depends on
        // its text.
        UITools.makeSameWidth(cancelButton, okButton);
    }

    /**
     * Package-level static bridges that let the separate listener classes call this dialog's
     * private handlers and reach its group list.
     */
    static void windowClosing(AccountTemplateDialog dialog){
        dialog.onWindowClosing();
    }

    static void applyTypeEnabledTo(AccountTemplateDialog dialog,boolean checked){
        dialog.applyTypeEnabled(checked);
    }

    static SelectableList getGroupList(AccountTemplateDialog dialog){
        return dialog.groupList;
    }

    static void applyGroupSelectionTo(AccountTemplateDialog dialog,int index){
        dialog.applyGroupSelection(index);
    }

    static void variableRequested(AccountTemplateDialog dialog){
        dialog.onVariableRequested();
    }

    static void focusGained(AccountTemplateDialog dialog,FocusEvent focusEvent){
        dialog.updateFocusedField(focusEvent);
    }

    static void cancelRequested(AccountTemplateDialog dialog){
        dialog.onCancelRequested();
    }

    static void okRequested(AccountTemplateDialog dialog){
        dialog.onOkRequested();
    }

    /**
     * Turns the text into a char array; a text of exactly one character has that character XORed
     * with 39 first, and other lengths are left unchanged.
     */
    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 39;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key that depends on its position, then builds the string
     * from the result.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            // The key repeats every five positions: 10, 42, 90, 28, 39. For example, index 7 gives
            // 7 % 5 = 2, so that character is XORed with 90.
            chars[i] ^= (i % 5 == 0 ? 10 : (i % 5 == 1 ? 42 : (i % 5 == 2 ? 90 : (i % 5 == 3 ? 28 : 39))));
        }
        // Interning returns the canonical pooled instance of the decoded string.
        return new String(chars).intern();
    }
}
