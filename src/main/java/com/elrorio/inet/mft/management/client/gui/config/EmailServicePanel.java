/*
 * Edits an outgoing mail service's settings in a Swing form and turns the form back into an
 * EmailServiceConfiguration. The constructor sets the label texts, lays out and links the
 * controls, then copies a given configuration into them. getConfiguration reads the controls back,
 * and checkInput requires a host while the service is enabled. The two key combos are filled from
 * the keystore loaded through the panel's context, and an empty alias list disables the matching
 * checkbox.
 */
package com.elrorio.inet.mft.management.client.gui.config;

import com.elrorio.inet.mft.management.client.gui.FileChooserAction;
import com.elrorio.inet.mft.management.client.gui.KeystoreSettings;
import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

class EmailServicePanel extends ContextPanel {

    private final JCheckBox enabledCheckBox = new JCheckBox();
    private final JLabel hostLabel = new MarkedLabel();
    private final JTextField hostField = new JTextField(30);
    private final JLabel portLabel = new JLabel();
    private final PortSpinner portSpinner = new PortSpinner(1L, 65535L, 25);
    private final JLabel connectionTypeLabel = new JLabel();
    private final JComboBox connectionTypeCombo = new JComboBox(connectionTypes);
    private final JLabel usernameLabel = new JLabel();
    private final JTextField usernameField = new JTextField(30);
    private final JLabel passwordLabel = new JLabel();
    private final JPasswordField passwordField = new JPasswordField(30);
    private final JCheckBox encryptionKeyCheckBox = new JCheckBox();
    /**
     * Field initializers run after super(context), so this keystore lookup can already use the
     * inherited context. Because it can throw Throwable, the constructor has to declare it as
     * well.
     */
    private final JComboBox encryptionKeyCombo = createEncryptionKeyCombo();
    private final JCheckBox signingKeyCheckBox = new JCheckBox();
    private final JComboBox signingKeyCombo = createSigningKeyCombo();
    private final JLabel senderLabel = new JLabel();
    private final JTextField senderField = new JTextField(30);
    private final JLabel debugFileLabel = new JLabel();
    private final JTextField debugFileField = new JTextField(30);
    /**
     * Must stay below debugFileField: initializers run in declaration order, and the chooser
     * action is handed debugFileField, which would still be null if this field came first.
     */
    private final JButton debugFileButton = new JButton(createDebugAction());
    private final JCheckBox adHocCheckBox = new JCheckBox();

    private static final String[] strings;
    private static final String[] connectionTypes;

    static {
        // Each entry is a literal run through toChars and decode when the class loads. Callers use
        // the entries only by index, so reordering the array changes which label, resource or
        // layout constraint every use gets.
        strings = new String[]{decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars(""))};

        connectionTypes = new String[]{decode(toChars("")), decode(toChars("")), decode(toChars(""))};
    }

    /**
     * The order is required: layoutComponents disables a key checkbox whose combo is empty, and
     * populateFields then tests isEnabled to decide whether to apply the stored alias.
     */
    public EmailServicePanel(EventContext context, EmailServiceConfiguration config) throws Throwable {
        super(context);

        setLabels();
        layoutComponents();
        populateFields(config);
    }

    public EmailServiceConfiguration getConfiguration() {
        // An unticked key checkbox yields an empty alias rather than the combo's current item, so
        // a selection that is visible but not ticked is never saved. The password char array is
        // turned into a String here.
        return new EmailServiceConfiguration(
            hostField.getText(),
            portSpinner.getIntValue(),
            (String) connectionTypeCombo.getSelectedItem(),
            usernameField.getText(),
            new String(passwordField.getPassword()),
            encryptionKeyCheckBox.isSelected() ? (String) encryptionKeyCombo.getSelectedItem() : "",
            signingKeyCheckBox.isSelected() ? (String) signingKeyCombo.getSelectedItem() : "",
            senderField.getText(),
            debugFileField.getText(),
            adHocCheckBox.isSelected(),
            enabledCheckBox.isSelected()
        );
    }

    /**
     * While the service is disabled this returns true without any check; when it is enabled, only
     * the host field must be non-empty.
     */
    public boolean checkInput() {
        try {
            if (enabledCheckBox.isSelected()) {
                ComponentVerifier.notEmpty(hostField, strings[1]);
            }
            return true;
        } catch (VerificationException e) {
            // The notification takes its title from strings[0] and its text from the verifier's
            // message. Focus then moves to the component carried by the exception, so the user
            // lands on the field to fix.
            new Notification(context, strings[0], e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    @Override
    public String toString() {
        return new StringResource(context, strings[21]).toString();
    }

    private JComboBox createEncryptionKeyCombo() throws Throwable {
        KeystoreSettings keystore = KeystoreSettings.load(context);
        // Public aliases come first, then secret aliases. They are copied into a LinkedList
        // because the list from Arrays.asList is fixed-size and cannot take addAll. An alias found
        // in both lists appears twice.
        List keyAliases = new LinkedList(Arrays.asList(keystore.getPgpKeystore().getPublicAliases()));
        keyAliases.addAll(Arrays.asList(keystore.getPgpKeystore().getSecretAliases()));
        return new JComboBox(keyAliases.toArray());
    }

    private JComboBox createSigningKeyCombo() throws Throwable {
        // Only secret aliases are offered here. The keystore is loaded again rather than shared
        // with the encryption combo.
        KeystoreSettings keystore = KeystoreSettings.load(context);
        return new JComboBox(keystore.getPgpKeystore().getSecretAliases());
    }

    private JFileChooser createFileChooser() {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(new StringResource(context, strings[22]).toString());
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        return chooser;
    }

    private Action createDebugAction() {
        return new FileChooserAction(
            new StringResource(context, strings[13]).toString(),
            new StringResource(context, strings[14]).toString().charAt(0),
            createFileChooser(),
            debugFileField
        );
    }

    private void setLabels() {
        enabledCheckBox.setText(new StringResource(context, strings[5]).toString());
        hostLabel.setText(new StringResource(context, strings[6]).toString());
        portLabel.setText(new StringResource(context, strings[4]).toString());
        connectionTypeLabel.setText(new StringResource(context, strings[10]).toString());
        usernameLabel.setText(new StringResource(context, strings[12]).toString());
        passwordLabel.setText(new StringResource(context, strings[2]).toString());
        encryptionKeyCheckBox.setText(new StringResource(context, strings[7]).toString());
        signingKeyCheckBox.setText(new StringResource(context, strings[3]).toString());
        senderLabel.setText(new StringResource(context, strings[9]).toString());
        debugFileLabel.setText(new StringResource(context, strings[11]).toString());
        adHocCheckBox.setText(new StringResource(context, strings[8]).toString());
    }

    private void layoutComponents() {
        // With no aliases the checkbox is disabled from the start, so it cannot be ticked and
        // getConfiguration returns an empty alias for that key.
        if (encryptionKeyCombo.getModel().getSize() == 0) {
            encryptionKeyCheckBox.setEnabled(false);
        }
        if (signingKeyCombo.getModel().getSize() == 0) {
            signingKeyCheckBox.setEnabled(false);
        }

        new EnablingController(encryptionKeyCheckBox, encryptionKeyCombo);
        new EnablingController(signingKeyCheckBox, signingKeyCombo);
        // The master checkbox is linked to every editable control, including both key checkboxes
        // but not the key combos, which are linked only to their own checkbox.
        new EnablingController(enabledCheckBox, new JComponent[]{
            hostField, portSpinner, connectionTypeCombo, usernameField, passwordField, encryptionKeyCheckBox,
            signingKeyCheckBox, senderField, debugFileField, debugFileButton, adHocCheckBox
        });

        // The MigLayout column and row constraints come from strings[17] and strings[19]. Each
        // label is added without a constraint and its control is given one of a few constraint
        // strings.
        setLayout(new MigLayout("", strings[17], strings[19]));
        add(enabledCheckBox, strings[18]);
        add(hostLabel);
        add(hostField, strings[16]);
        add(portLabel);
        add(portSpinner, strings[15]);
        add(connectionTypeLabel);
        add(connectionTypeCombo, strings[15]);
        add(usernameLabel);
        add(usernameField, strings[16]);
        add(passwordLabel);
        add(passwordField, strings[16]);
        add(encryptionKeyCheckBox);
        add(encryptionKeyCombo, strings[15]);
        add(signingKeyCheckBox);
        add(signingKeyCombo, strings[15]);
        add(senderLabel);
        add(senderField, strings[16]);
        add(debugFileLabel);
        add(debugFileField, strings[20]);
        add(debugFileButton, strings[15]);
        add(adHocCheckBox, strings[15]);
    }

    private void populateFields(EmailServiceConfiguration config) {
        hostField.setText(config.getHost());
        portSpinner.setIntValue(config.getPort());
        connectionTypeCombo.setSelectedItem(config.getConnectionType());
        usernameField.setText(config.getUsername());
        passwordField.setText(config.getPassword());

        String encryptAlias = config.getEncryptionKeyAlias();
        // Skipped when the keystore offers no aliases. Otherwise the alias is selected in the
        // combo, and the checkbox is ticked only if StringTools.isValidString accepts it, so an
        // empty stored alias leaves the option off.
        if (encryptionKeyCheckBox.isEnabled()) {
            encryptionKeyCombo.setSelectedItem(encryptAlias);
            if (StringTools.isValidString(encryptAlias)) {
                encryptionKeyCheckBox.setSelected(true);
            }
        }

        String signingAlias = config.getSigningKeyAlias();
        if (signingKeyCheckBox.isEnabled()) {
            signingKeyCombo.setSelectedItem(signingAlias);
            if (StringTools.isValidString(signingAlias)) {
                signingKeyCheckBox.setSelected(true);
            }
        }

        senderField.setText(config.getSender());
        debugFileField.setText(config.getDebugFile());
        adHocCheckBox.setSelected(config.isEnableAdHocTransfer());
        enabledCheckBox.setSelected(config.isEnabled());
    }

    /**
     * A one-character input has its single character XORed with 3 before decode; longer inputs
     * pass through unchanged. toCharArray gives a fresh array, so decode may change it in place.
     */
    private static char[] toChars(String string) {
        char[] result = string.toCharArray();
        if (result.length == 1) {
            result[0] ^= 3;
        }
        return result;
    }

    /**
     * XORs each character in place with a key picked by its index modulo 5; for example, index 7
     * gives 7 % 5 = 2, which selects 75. The result is interned, so equal entries share one String
     * instance.
     */
    private static String decode(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            chars[i] ^= i % 5 == 0 ? 122 : i % 5 == 1 ? 32 : i % 5 == 2 ? 75 : i % 5 == 3 ? 28 : 3;
        }
        return new String(chars).intern();
    }
}
