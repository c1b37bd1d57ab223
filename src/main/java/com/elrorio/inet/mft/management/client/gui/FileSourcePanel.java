/*
 * Form panel that collects a group name, a virtual path and a file source, which is either a local
 * directory or one of the supplied remote resources. It turns these into a Group with a single
 * file descriptor. The constructor builds the widgets, wires the two radio buttons so that
 * choosing one enables only its own inputs, sets the texts and lays everything out with MigLayout.
 * isCorrect validates the fields and reports the first problem. getGroup and createDescriptor read
 * the current widget state, so callers should check isCorrect first.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.VirtualRemoteFileDescriptor;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.PathUtils;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

final class FileSourcePanel extends FormPanel {

    private final JLabel nameLabel = new MarkedLabel();
    private final JTextField nameField = new JTextField(20);
    private final JLabel pathLabel = new MarkedLabel();
    private final JTextField pathField = new JTextField(20);
    /**
     * localRadio and remoteRadio share one ButtonGroup, so at most one is selected. localPathField
     * and browseButton belong to the local choice, remoteCombo to the remote one.
     */
    private final JRadioButton localRadio;
    private final JTextField localPathField;
    private final JButton browseButton;

    private final JRadioButton remoteRadio;
    private final JComboBox remoteCombo;
    private static final String defaultPath;
    private static final String[] strings;
    static {
        String[] values = new String[19];
        strings = values;
        char[] chars;
        chars = decodeChars("");
        defaultPath = decode(chars);
        chars = decodeChars("");
        values[0] = decode(chars);
        chars = decodeChars("");
        values[1] = decode(chars);
        chars = decodeChars("");
        values[2] = decode(chars);
        chars = decodeChars("");
        values[3] = decode(chars);
        chars = decodeChars("");
        values[4] = decode(chars);
        chars = decodeChars("");
        values[5] = decode(chars);
        chars = decodeChars("");
        values[6] = decode(chars);
        chars = decodeChars("");
        values[7] = decode(chars);
        chars = decodeChars("");
        values[8] = decode(chars);
        chars = decodeChars("");
        values[9] = decode(chars);
        chars = decodeChars("");
        values[10] = decode(chars);
        chars = decodeChars("");
        values[11] = decode(chars);
        chars = decodeChars("");
        values[12] = decode(chars);
        chars = decodeChars("");
        values[13] = decode(chars);
        chars = decodeChars("");
        values[14] = decode(chars);
        chars = decodeChars("");
        values[15] = decode(chars);
        chars = decodeChars("");
        values[16] = decode(chars);
        chars = decodeChars("");
        values[17] = decode(chars);
        chars = decodeChars("");
        values[18] = decode(chars);
    }

    public FileSourcePanel(EventContext ctx, ResourceDescriptor[] descriptors) {
        super(ctx, new JPanel());

        pathField.setText(defaultPath);
        localRadio = new JRadioButton();
        localPathField = new JTextField(20);

        JFileChooser chooser = createFileChooser();
        // Label and mnemonic come from string resources, and only the first character of the
        // mnemonic text is used, so that resource must not resolve to an empty string.
        browseButton = new JButton(
                new FileChooserAction(new StringResource(context, strings[16]).toString(),
                        new StringResource(context, strings[17]).toString().charAt(0), chooser, localPathField));

        remoteRadio = new JRadioButton();
        // With no descriptors, the remote option cannot be chosen, which leaves the local option
        // as the only choice.
        remoteRadio.setEnabled(descriptors.length > 0);
        remoteCombo = new JComboBox(descriptors);
        remoteCombo.setEnabled(descriptors.length > 0);

        // initRadioButtons selects the local option and disables remoteCombo, overriding the
        // enabled state set above from descriptors.length. It needs browseButton and remoteCombo
        // to exist, so it must follow their construction.
        initRadioButtons();
        initTexts();
        layoutComponents();
    }

    
    public String getTitle() {
        return new StringResource(context, strings[0]).toString();
    }

    
    public Group getGroup() {
        return new Group(nameField.getText(), new VirtualFileDescriptor[]{createDescriptor()});
    }

    
    /**
     * Checks run in this order: name not empty, path not empty, path resolvable by
     * PathUtils.resolve against an empty base, and, for the local option only, local directory not
     * empty. The first failure shows a Notification with its message, moves focus to the failing
     * component and returns false. Any exception from resolve becomes the same error as an empty
     * path.
     */
    public boolean isCorrect() {
        try {
            ComponentVerifier.notEmpty(nameField, strings[5]);
            ComponentVerifier.notEmpty(pathField, strings[4]);
            try {
                PathUtils.resolve(PathUtils.empty(), pathField.getText());
            } catch (Exception e) {
                throw new VerificationException(pathField, strings[4]);
            }

            if (localRadio.isSelected()) {
                ComponentVerifier.notEmpty(localPathField, strings[2]);
            }
        } catch (VerificationException e) {
            Notification notification = new Notification(context, strings[3], e.getMessage());
            notification.show();
            e.getComponent().requestFocus();
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return new StringResource(context, strings[18]).toString();
    }

    /**
     * Limits selection to directories. The chooser is handed to FileChooserAction together with
     * localPathField.
     */
    private JFileChooser createFileChooser() {
        JFileChooser fc = new JFileChooser();
        fc.setDialogTitle(new StringResource(context, strings[1]).toString());
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        return fc;
    }

    private void initRadioButtons() {
        ButtonGroup group = new ButtonGroup();
        group.add(localRadio);
        group.add(remoteRadio);

        ActionListener l = createRadioListener();
        localRadio.addActionListener(l);
        remoteRadio.addActionListener(l);

        localRadio.setSelected(true);
        updateEnabledState(localRadio);
    }

    private ActionListener createRadioListener() {
        return new RadioButtonListener(this);
    }

    /**
     * Enables the chosen option's inputs and disables the other option's. Example: with localRadio
     * selected, b is true, so the local field and browse button are enabled and remoteCombo is
     * disabled. The radio listener relies on this to keep the two groups of inputs exclusive.
     */
    private void updateEnabledState(JRadioButton radioButton) {
        boolean b = radioButton.isSelected();
        if (radioButton == localRadio) {
            localPathField.setEnabled(b);
            browseButton.setEnabled(b);
            remoteCombo.setEnabled(!b);
            if (DomainGroupsItem.instanceCount == 0)
            return;
        }
        if (radioButton == remoteRadio) {
            localPathField.setEnabled(!b);
            browseButton.setEnabled(!b);
            remoteCombo.setEnabled(b);
        }
    }

    private void initTexts() {
        nameLabel.setText(new StringResource(context, strings[8]).toString());
        pathLabel.setText(new StringResource(context, strings[7]).toString());
        localRadio.setText(new StringResource(context, strings[9]).toString());
        remoteRadio.setText(new StringResource(context, strings[6]).toString());

        // The note panel inherited from FormPanel receives this panel's toString text together
        // with its title.
        notePanel.addContentLabel(toString(), getTitle());
    }

    private void layoutComponents() {
        // Column and row constraints, and the constraint for each field, come from the string
        // table. browseButton and remoteCombo share one constraint.
        contentPanel.setLayout(new MigLayout("", strings[10], strings[11]));

        contentPanel.add(nameLabel);
        contentPanel.add(nameField, strings[13]);
        contentPanel.add(pathLabel);
        contentPanel.add(pathField, strings[12]);
        contentPanel.add(localRadio);
        contentPanel.add(localPathField, strings[14]);
        contentPanel.add(browseButton, strings[15]);
        contentPanel.add(remoteRadio);
        contentPanel.add(remoteCombo, strings[15]);
    }

    /**
     * For the local choice, the descriptor combines the virtual path, default permissions and the
     * chosen directory. Otherwise the selected ResourceDescriptor supplies the name of a remote
     * descriptor at the same virtual path. remoteRadio is enabled only when descriptors exist, and
     * a JComboBox built from a non-empty array starts with its first item selected.
     */
    private VirtualFileDescriptor createDescriptor() {
        if (localRadio.isSelected()) {
            return new VirtualLocalFileDescriptor(pathField.getText(), new AccessPermissions(), localPathField.getText(), true);
        }
        ResourceDescriptor descriptor = (ResourceDescriptor) remoteCombo.getSelectedItem();
        VirtualRemoteFileDescriptor fd = new VirtualRemoteFileDescriptor();
        fd.setName(descriptor.getName());
        fd.setPath(pathField.getText());
        fd.setAccessPermissions(new AccessPermissions());

        return fd;
    }

    /**
     * Package-level entry point that forwards to the private updateEnabledState for code outside
     * this class.
     */
    static void updateEnabledStateFor(FileSourcePanel panel, JRadioButton radioButton) {
        panel.updateEnabledState(radioButton);
    }

    
    /**
     * A one-character template is XORed with 105, the key's last value, before decode applies the
     * whole key.
     */
    private static char[] decodeChars(String templateName) {
        char[] charBuffer = templateName.toCharArray();
        if (charBuffer.length == 1) {
            charBuffer[0] = (char) (charBuffer[0] ^ 105);
        }
        return charBuffer;
    }

    // XOR-decodes the buffer with a repeating five-value key
    private static String decode(char[] charBuffer) {
        for (int x = 0, y = 0, z = charBuffer.length; y < z; y++, x = x < 4 ? x + 1 : 0) {
            charBuffer[y] = (char) (charBuffer[y] ^ (x == 0 ? 63 : x == 1 ? 43 : x == 2 ? 63 : x == 3 ? 17 : 105));
        }
        return new String(charBuffer).intern();
    }
}
