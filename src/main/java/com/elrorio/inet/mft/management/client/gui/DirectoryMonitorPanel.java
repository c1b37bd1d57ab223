/*
 * Provides a Swing form for creating or editing a directory monitor, covering its name, a path
 * filled by a directory-only browser, a timeout, an optional latency period, quota and owner, and
 * add/change/delete/recursive flags. The two-argument constructor builds the owner list, sets
 * texts, lays out the controls and applies defaults. The three-argument constructor then overlays
 * an existing DirectoryMonitor, converting milliseconds to seconds and bytes to megabytes, and
 * locks the name field. createMonitor validates through isCorrect and converts the values back
 * into a new DirectoryMonitor. Labels, messages and layout constraints are all read by index from
 * the static texts table.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.mft.monitor.DirectoryQuota;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.Action;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

class DirectoryMonitorPanel extends FormPanel {

    /**
     * Timeout and latency are stored in milliseconds but edited in seconds; loading divides by
     * this and saving multiplies, so 600000 ms shows as 600 and saves back as 600000.
     */
    private static final long MILLIS_PER_SECOND = 1000;
    /**
     * Used when loading a quota; the integer division drops any remainder, so 1572864 bytes shows
     * as 1 and is later saved as 1048576.
     */
    private static final long BYTES_PER_MEGABYTE = 1048576;
    /**
     * Used when saving; it equals BYTES_PER_MEGABYTE, so a whole-megabyte quota survives a load
     * and save unchanged.
     */
    private static final long QUOTA_UNIT_BYTES = 1048576;
    private static final long SPINNER_STEP = 100;

    private final JLabel nameLabel = new MarkedLabel();
    private final JTextField nameField = new JTextField(30);
    private final JLabel pathLabel = new MarkedLabel();
    private final JTextField pathField = new JTextField(30);
    /**
     * Field initializers run in textual order after the superclass constructor, so context and
     * pathField already exist when createBrowseAction builds the chooser action.
     */
    private final JButton browseButton = new JButton(createBrowseAction());
    private final JLabel timeoutLabel = new JLabel();
    private final IntegerSpinner timeoutSpinner = new IntegerSpinner(1L, 3600L, 10L);
    private final JCheckBox latencyCheckBox = new JCheckBox();
    private final IntegerSpinner latencySpinner = new IntegerSpinner(1L, 3600L, 5L, 5L);
    private final JCheckBox quotaCheckBox = new JCheckBox();
    private final IntegerSpinner quotaSpinner = new IntegerSpinner(1L, 1048576L, 10L, SPINNER_STEP);
    private final JCheckBox ownerCheckBox = new JCheckBox();
    /**
     * Assigned in the constructor and filled with the sorted account logins from loadOwnerNames.
     */
    private final JComboBox ownerComboBox;
    private final JCheckBox addingCheckBox;
    private final JCheckBox changingCheckBox;
    private final JCheckBox deletingCheckBox;
    private final JCheckBox recursiveCheckBox;
    
    /**
     * Built once when the class loads; each slot is read by a fixed index, from 0 through 23, for
     * resource keys, the validation message and MigLayout constraints.
     */
    private static final String[] texts = { 
        decodeTexts(toXoredChars("")),
        decodeTexts(toXoredChars("")),
        decodeTexts(toXoredChars("")),
        decodeTexts(toXoredChars("")),
        decodeTexts(toXoredChars("")),
        decodeTexts(toXoredChars("")),
        decodeTexts(toXoredChars("")),
        decodeTexts(toXoredChars("")),
        decodeTexts(toXoredChars("")),
        decodeTexts(toXoredChars("")),
        decodeTexts(toXoredChars("")),
        decodeTexts(toXoredChars("")),
        decodeTexts(toXoredChars("")),
        decodeTexts(toXoredChars("")),
        decodeTexts(toXoredChars("")),
        decodeTexts(toXoredChars("")),
        decodeTexts(toXoredChars("")),
        decodeTexts(toXoredChars("")),
        decodeTexts(toXoredChars("")),
        decodeTexts(toXoredChars("")),
        decodeTexts(toXoredChars("")),
        decodeTexts(toXoredChars("")),
        decodeTexts(toXoredChars("")),
        decodeTexts(toXoredChars(""))
    };

    public DirectoryMonitorPanel(EventContext context, String defaultUser) {
        super(context, new JPanel());
        
        // Must be filled before layoutComponents, which disables the owner controls when this
        // model is empty.
        ownerComboBox = new JComboBox<>(loadOwnerNames(defaultUser));
        addingCheckBox = new JCheckBox();
        changingCheckBox = new JCheckBox();
        deletingCheckBox = new JCheckBox();
        recursiveCheckBox = new JCheckBox();

        applyTexts();
        layoutComponents();
        // Runs last, and the three-argument constructor then overwrites these defaults with the
        // monitor's own values.
        applyDefaults();
    }

    public DirectoryMonitorPanel(EventContext context, String defaultUser, DirectoryMonitor monitor) {
        this(context, defaultUser);
        nameField.setText(monitor.getName());
        pathField.setText(monitor.getPathname());
        timeoutSpinner.setLongValue(monitor.getTimeout() / MILLIS_PER_SECOND);
        // A null latency means none is set, so the checkbox stays cleared and the spinner keeps
        // its initial value.
        Long latencyPeriod = monitor.getLatencyPeriod();
        if (latencyPeriod != null) {
            latencyCheckBox.setSelected(true);
            latencySpinner.setLongValue(latencyPeriod / MILLIS_PER_SECOND);
        }
        DirectoryQuota quota = monitor.getQuota();
        if (quota != null) {
            quotaCheckBox.setSelected(true);
            quotaSpinner.setLongValue(quota.getValue() / BYTES_PER_MEGABYTE);
        }
        String owner = monitor.getOwner();
        // The owner box is ticked only when the owner appears among the loaded logins (getIndexOf
        // is not -1); otherwise it stays cleared and createMonitor sends a null owner.
        if (owner != null) {
            ownerComboBox.setSelectedItem(owner);
            int index = ((DefaultComboBoxModel)ownerComboBox.getModel()).getIndexOf(owner);
            ownerCheckBox.setSelected(index != -1);
        }
        addingCheckBox.setSelected(monitor.getMonitorAdding());
        changingCheckBox.setSelected(monitor.getMonitorChanging());
        deletingCheckBox.setSelected(monitor.getMonitorDeleting());
        recursiveCheckBox.setSelected(monitor.getMonitorRecursively());
        // When editing, the loaded name is kept and cannot be changed in this form.
        nameField.setEnabled(false);
    }

    public DirectoryMonitor createMonitor() {
        // isCorrect has already shown a notification and focused the offending field when it
        // returns false, before the assertion is given that result.
        Assert.isValidState(isCorrect(), texts[12]);
        // Converts back to storage units: a timeout of 600 becomes 600000 ms and a quota of 10
        // becomes 10485760 bytes; unticked quota, latency and owner are passed as null.
        return new DirectoryMonitor(
                nameField.getText(),
                pathField.getText(),
                timeoutSpinner.getLongValue() * MILLIS_PER_SECOND,
                addingCheckBox.isSelected(),
                changingCheckBox.isSelected(),
                deletingCheckBox.isSelected(),
                recursiveCheckBox.isSelected(),
                quotaCheckBox.isSelected() ? new DirectoryQuota(
                        quotaSpinner.getLongValue() * QUOTA_UNIT_BYTES) : null,
                latencyCheckBox.isSelected() ? new Long(latencySpinner.getLongValue() * MILLIS_PER_SECOND) : null,
                ownerCheckBox.isSelected() ? ownerComboBox.getSelectedItem().toString() : null);
    }

    public boolean isCorrect() {
        try {
            // The name is checked before the path, and the first empty field throws, so only one
            // problem is reported per call.
            ComponentVerifier.notEmpty(nameField, texts[15]);
            ComponentVerifier.notEmpty(pathField, texts[13]);
            return true;
        } catch(VerificationException e) {
            new Notification(context, texts[14], e.getMessage()).show();
            // Moves focus to the field that failed, taken from the exception.
            e.getComponent().requestFocus();
            return false;
        }
    }

    private Action createBrowseAction() {
        return new FileChooserAction(
                new StringResource(context, texts[23]).toString(),
                (char) 0,
                createFileChooser(), pathField);
    }

    private JFileChooser createFileChooser() {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(new StringResource(context, texts[16]).toString());
        // Restricts the browser to directories, matching the path the monitor watches.
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        return chooser;
    }

    private void applyTexts() {
        nameLabel.setText(new StringResource(context, texts[11]).toString());
        pathLabel.setText(new StringResource(context, texts[0]).toString());
        timeoutLabel.setText(new StringResource(context, texts[9]).toString());

        addingCheckBox.setText(new StringResource(context, texts[10]).toString());
        changingCheckBox.setText(new StringResource(context, texts[5]).toString());
        deletingCheckBox.setText(new StringResource(context, texts[6]).toString());
        recursiveCheckBox.setText(new StringResource(context, texts[1]).toString());
        quotaCheckBox.setText(new StringResource(context, texts[2]).toString());
        latencyCheckBox.setText(new StringResource(context, texts[7]).toString());
        ownerCheckBox.setText(new StringResource(context, texts[8]).toString());

        // notePanel is inherited from FormPanel; it receives a title and body text for the form.
        notePanel.addContentLabel(
            new StringResource(context, texts[3]).toString(),
            new StringResource(context, texts[4]).toString());
    }

    private void layoutComponents() {
        // Each optional value is paired with the checkbox that governs it.
        new EnablingController(latencyCheckBox, latencySpinner);
        new EnablingController(quotaCheckBox, quotaSpinner);
        new EnablingController(ownerCheckBox, ownerComboBox);
        // With no accounts loaded there is no owner to choose, so both owner controls are
        // disabled.
        if (ownerComboBox.getModel().getSize() == 0) {
            ownerCheckBox.setEnabled(false);
            ownerComboBox.setEnabled(false);
        }

        // The order of the add calls below sets the order of rows in the grid; constraints come
        // from the texts table.
        contentPanel.setLayout(new MigLayout("", texts[21], texts[20]));
        contentPanel.add(nameLabel);
        contentPanel.add(nameField,texts[19]);
        contentPanel.add(pathLabel);
        contentPanel.add(pathField, texts[18]);
        contentPanel.add(browseButton, texts[17]);
        contentPanel.add(timeoutLabel);
        contentPanel.add(timeoutSpinner, texts[17]);
        contentPanel.add(latencyCheckBox);
        contentPanel.add(latencySpinner, texts[17]);
        contentPanel.add(ownerCheckBox);
        contentPanel.add(ownerComboBox, texts[17]);
        contentPanel.add(quotaCheckBox);
        contentPanel.add(quotaSpinner, texts[17]);
        contentPanel.add(addingCheckBox, texts[22]);
        contentPanel.add(changingCheckBox, texts[22]);
        contentPanel.add(deletingCheckBox, texts[22]);
        contentPanel.add(recursiveCheckBox, texts[22]);
    }


    private void applyDefaults() {
        // The default timeout is 600 seconds; recursive, latency, quota and owner start unticked.
        timeoutSpinner.setIntValue(600);
        addingCheckBox.setSelected(true);
        changingCheckBox.setSelected(true);
        deletingCheckBox.setSelected(true);
    }

    private String[] loadOwnerNames(String defaultUser) {
        // A TreeSet sorts logins and drops duplicates, so accounts with logins b, a, b give the
        // list [a, b].
        SortedSet<String> owners = new TreeSet<>();
        // The lookup is dispatched synchronously while the panel is being constructed.
        Account[] accounts = new AccountLookupEvent(context, defaultUser).dispatch().getAccounts();
        for (int i=0; i < accounts.length; ++i) {
            owners.add(accounts[i].getLogin());
        }
        return owners.toArray(new String[owners.size()]);
    }

    /**
     * Only a one-character input is changed, XORed with 65; any other length is returned as the
     * fresh array from toCharArray.
     */
    private static char[] toXoredChars(String text) {
        char[] result = text.toCharArray();
        if (result.length == 1) {
            result[0] ^= 65;
        }
        return result;
    }

    /**
     * XORs each character in place with a key chosen by its position modulo 5, then returns the
     * interned string.
     */
    private static String decodeTexts(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            final char[] cArr = chars;
            final int i2 = i;
            char c = cArr[i2];
            int chr = 65;
            // Positions 0 to 3 use 31, 85, 3 and 82, and position 4 keeps 65; for example index 7
            // gives 7 % 5 = 2, so key 3.
            switch (i % 5) {
                case 0:
                    chr = 31;
                    break;
                case 1:
                    chr = 85;
                    break;
                case 2:
                    chr = 3;
                    break;
                case 3:
                    chr = 82;
                    break;
            }
            cArr[i2] = (char) (c ^ chr);
        }
        return new String(chars).intern();
    }

}
