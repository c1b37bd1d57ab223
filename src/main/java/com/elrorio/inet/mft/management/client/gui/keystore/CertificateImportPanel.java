/*
 * Lets the user choose where to write a private key certificate file and a public key file, and in
 * which format, then turns those choices into exporter objects. The constructor builds every
 * widget, sets its texts, and lays out the form. The private key section appears only when the
 * constructor flag asks for it. Callers should run isCorrect before asking for exporters, because
 * the exporter factories read the checkbox, path and radio state with no checks of their own. Each
 * factory returns null when its checkbox is cleared, so a caller gets at most two exporters and
 * may get none.
 */
package com.elrorio.inet.mft.management.client.gui.keystore;

import com.elrorio.inet.mft.management.client.gui.FormPanel;
import com.elrorio.inet.mft.management.client.gui.FileChooserAction;
import com.elrorio.inet.mft.management.client.gui.PgpPublicKeyFile;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.keystore.CertificateExporter;
import com.elrorio.util.keystore.JCECertificateFile;
import com.elrorio.util.keystore.PEMCertificateFile;
import com.elrorio.util.keystore.PEMPublicKeyFile;
import com.elrorio.util.keystore.PublicKeyExporter;
import com.elrorio.util.keystore.PuttyPublicKeyFile;
import com.elrorio.util.keystore.RawCertificateFile;
import com.elrorio.util.keystore.SshPublicKeyFile;
import com.elrorio.util.keystore.X509PublicKeyFile;

import java.awt.FlowLayout;
import java.io.File;
import java.security.PrivateKey;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class CertificateImportPanel extends FormPanel {
    private static final String title;
    private static final String description;

    private static final String certificateFormatLabelText;
    private static final String privateKeyCheckBoxText;
    private static final String privateKeyBrowseText;
    private static final String privateKeyChooserTitle;

    private static final String publicKeyCheckBoxText;
    private static final String publicKeyFormatLabelText;
    private static final String publicKeyBrowseText;
    private static final String publicKeyChooserTitle;

    private static final String errorTitle;

    private static final String emptyPrivateKeyPathMessage;
    private static final String emptyPublicKeyPathMessage;
    private static final String samePathMessage;

    /**
     * Width of both path fields, in columns.
     */
    private static final int textColumns = 20;

    /**
     * Fixed at construction; when false, the private key widgets are never added and their
     * checkbox stays cleared, so createCertificateExporter returns null and isCorrect skips the
     * private key checks.
     */
    private final boolean showPrivateKeySection;
    private final JCheckBox privateKeyCheckBox;
    private final JTextField privateKeyPathField;
    private final JButton privateKeyBrowseButton;
    private final JLabel certificateFormatLabel;
    private final JRadioButton rawCertificateRadio;
    private final JRadioButton pemCertificateRadio;
    private final JRadioButton jceCertificateRadio;
    private final JRadioButton pkcs12CertificateRadio;

    private final JCheckBox publicKeyCheckBox;
    private final JTextField publicKeyPathField;
    private final JButton publicKeyBrowseButton;
    private final JLabel publicKeyFormatLabel;
    private final JRadioButton x509PublicKeyRadio;
    private final JRadioButton pemPublicKeyRadio;
    private final JRadioButton puttyPublicKeyRadio;
    private final JRadioButton sshPublicKeyRadio;
    private final JRadioButton customPublicKeyRadio;

    public CertificateImportPanel(EventContext context, boolean showPrivateKeySection) {
        super(context, new StandardPanel());
        this.showPrivateKeySection = showPrivateKeySection;
        privateKeyCheckBox = new JCheckBox();
        privateKeyPathField = new JTextField(textColumns);
        // Each browse button gets its own chooser and the path field it writes the picked file
        // into. The chooser factories read this.context, so they can only run after the super
        // constructor.
        privateKeyBrowseButton = new JButton(new FileChooserAction(new StringResource(this.context,
            privateKeyBrowseText).toString(), '\0', createPrivateKeyChooser(), privateKeyPathField));
        certificateFormatLabel = new JLabel();
        rawCertificateRadio = new JRadioButton();
        pemCertificateRadio = new JRadioButton();
        jceCertificateRadio = new JRadioButton();
        pkcs12CertificateRadio = new JRadioButton();
        publicKeyCheckBox = new JCheckBox();
        publicKeyPathField = new JTextField(textColumns);
        publicKeyBrowseButton = new JButton(new FileChooserAction(new StringResource(this.context,
            publicKeyBrowseText).toString(), '\0', createPublicKeyChooser(), publicKeyPathField));
        publicKeyFormatLabel = new JLabel();
        x509PublicKeyRadio = new JRadioButton();
        pemPublicKeyRadio = new JRadioButton();
        puttyPublicKeyRadio = new JRadioButton();
        sshPublicKeyRadio = new JRadioButton();
        customPublicKeyRadio = new JRadioButton();
        // Texts are set before layout. The order between the two calls matters only because
        // initTexts adds the note label to the inherited notePanel.
        this.initTexts();
        layoutPanels();
    }

    public String getPrivateKeyPath() {
        return privateKeyPathField.getText();
    }

    public String getPublicKeyPath() {
        return publicKeyPathField.getText();
    }

    /**
     * Returns null when the private key checkbox is cleared. Otherwise the path is wrapped in a
     * File as typed, with no existence check. The final else covers the JCE radio, and also the
     * case where no certificate radio is selected. PKCS12 and JCE both build a JCECertificateFile,
     * but with different constructors and different label entries.
     */
    public CertificateExporter createCertificateExporter() {
        if (!privateKeyCheckBox.isSelected()) {
            return null;
        }
        File file = new File(privateKeyPathField.getText());
        if (rawCertificateRadio.isSelected()) {
            return new RawCertificateFile(file);
        } else if (pemCertificateRadio.isSelected()) {
            return new PEMCertificateFile(file);
        } else if (pkcs12CertificateRadio.isSelected()) {
            return new JCECertificateFile(labels[2], labels[1], file, labels[4]);
        } else {
            return new JCECertificateFile(labels[3], file, labels[4]);
        }
    }

    /**
     * userId and privateKey are used only by the custom (PGP) branch; the other formats need
     * nothing but the file.
     */
    public PublicKeyExporter createPublicKeyExporter(String userId, PrivateKey privateKey) {
        if (!publicKeyCheckBox.isSelected()) {
            return null;
        }
        File file = new File(publicKeyPathField.getText());
        if (x509PublicKeyRadio.isSelected()) {
            return new X509PublicKeyFile(file);
        } else if (pemPublicKeyRadio.isSelected()) {
            return new PEMPublicKeyFile(file);
        } else if (puttyPublicKeyRadio.isSelected()) {
            return new PuttyPublicKeyFile(file);
        } else if (sshPublicKeyRadio.isSelected()) {
            return new SshPublicKeyFile(file);
        } else if (customPublicKeyRadio.isSelected()) {
            return new PgpPublicKeyFile(file, userId, privateKey);
        }
        // Reached only when no radio in the public key group is selected. layoutPanels always
        // preselects X.509, so this needs the selection to be cleared from code.
        throw new IllegalStateException(labels[12]);
    }

    /**
     * Checks run in a fixed order and stop at the first failure: the private path must not be
     * empty, then the public path, then the two paths must differ. The failing field's message is
     * shown and that field gets focus, which lets the user fix one problem at a time.
     */
    public boolean isCorrect() {
        try {
            if (privateKeyCheckBox.isSelected()) {
                ComponentVerifier.notEmpty(privateKeyPathField, emptyPrivateKeyPathMessage);
            }
            if (publicKeyCheckBox.isSelected()) {
                ComponentVerifier.notEmpty(publicKeyPathField, emptyPublicKeyPathMessage);
            }
            // Absolute paths are compared as strings, with no normalization. With working
            // directory /home/u, "out.pem" and "/home/u/out.pem" both become "/home/u/out.pem" and
            // are rejected. "./out.pem" becomes "/home/u/./out.pem" and passes.
            if (privateKeyCheckBox.isSelected() && publicKeyCheckBox.isSelected()) {
                ComponentVerifier.isTrue(!new File(this.privateKeyPathField.getText()).getAbsolutePath().equals(
                    new File(this.publicKeyPathField.getText()).getAbsolutePath()), this.privateKeyPathField,
                    samePathMessage);
            }
        } catch (VerificationException error) {
            new Notification(context, errorTitle, error.getMessage()).show();
            error.getComponent().requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Builds a chooser that allows only files, never directories. Both choosers share the approve
     * button text from labels[0] and differ only in their dialog title.
     */
    private JFileChooser createPrivateKeyChooser() {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(new StringResource(this.context, privateKeyChooserTitle).toString());
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setApproveButtonText(new StringResource(this.context, labels[0]).toString());
        return chooser;
    }

    private JFileChooser createPublicKeyChooser() {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(new StringResource(this.context, publicKeyChooserTitle).toString());
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setApproveButtonText(new StringResource(this.context, labels[0]).toString());
        return chooser;
    }

    /**
     * The section labels go through StringResource, but the radio captions are set straight from
     * labels. The raw and X.509 radios share labels[6], and both PEM radios share labels[10].
     */
    private void initTexts() {
        notePanel.addContentLabel(new StringResource(this.context, title).toString(),
            new StringResource(this.context, description).toString());
        privateKeyCheckBox.setText(new StringResource(this.context, privateKeyCheckBoxText).toString());
        certificateFormatLabel.setText(new StringResource(this.context, certificateFormatLabelText).toString());
        rawCertificateRadio.setText(labels[6]);
        pemCertificateRadio.setText(labels[10]);
        pkcs12CertificateRadio.setText(labels[7]);
        jceCertificateRadio.setText(labels[11]);
        publicKeyCheckBox.setText(new StringResource(this.context, publicKeyCheckBoxText).toString());
        publicKeyFormatLabel.setText(new StringResource(this.context, publicKeyFormatLabelText).toString());
        x509PublicKeyRadio.setText(labels[6]);
        pemPublicKeyRadio.setText(labels[10]);
        puttyPublicKeyRadio.setText(labels[8]);
        sshPublicKeyRadio.setText(labels[5]);
        customPublicKeyRadio.setText(labels[9]);
    }

    /**
     * Rows are added to the StandardPanel in display order, and form.finish() must come last. The
     * cast assumes the inherited contentPanel is a StandardPanel; anything else makes it throw
     * ClassCastException.
     */
    private void layoutPanels() {
        StandardPanel form = (StandardPanel) contentPanel;
        if (showPrivateKeySection) {
            form.addCheckBox(privateKeyCheckBox, privateKeyPathField, privateKeyBrowseButton);
            JPanel privateKeyPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
            privateKeyPanel.add(rawCertificateRadio);
            privateKeyPanel.add(pemCertificateRadio);
            privateKeyPanel.add(pkcs12CertificateRadio);
            privateKeyPanel.add(jceCertificateRadio);
            form.addComponent(certificateFormatLabel, privateKeyPanel);
            // Ties the path field, browse button and format radios to the checkbox, so they follow
            // its state.
            new EnablingController(privateKeyCheckBox, new JComponent[] { privateKeyPathField, privateKeyBrowseButton,
                rawCertificateRadio, pemCertificateRadio, pkcs12CertificateRadio, jceCertificateRadio });
            // With the private section shown, private export starts checked and public export
            // starts cleared. Without it, public export starts checked (see the setSelected
            // below).
            privateKeyCheckBox.setSelected(true);
            // The ButtonGroup makes the four format radios mutually exclusive, and raw is
            // preselected, so one certificate format is always chosen while the section is shown.
            ButtonGroup privateKeyGroup = new ButtonGroup();
            privateKeyGroup.add(rawCertificateRadio);
            privateKeyGroup.add(pemCertificateRadio);
            privateKeyGroup.add(pkcs12CertificateRadio);
            privateKeyGroup.add(jceCertificateRadio);
            rawCertificateRadio.setSelected(true);
        }
        form.addCheckBox(publicKeyCheckBox, publicKeyPathField, publicKeyBrowseButton);
        JPanel publicKeyPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        publicKeyPanel.add(x509PublicKeyRadio);
        publicKeyPanel.add(pemPublicKeyRadio);
        publicKeyPanel.add(puttyPublicKeyRadio);
        publicKeyPanel.add(sshPublicKeyRadio);
        publicKeyPanel.add(customPublicKeyRadio);
        form.addComponent(publicKeyFormatLabel, publicKeyPanel);
        new EnablingController(publicKeyCheckBox, new JComponent[] { publicKeyPathField, publicKeyBrowseButton,
            x509PublicKeyRadio, pemPublicKeyRadio, puttyPublicKeyRadio, sshPublicKeyRadio, customPublicKeyRadio });
        // Starts checked only when the private section is hidden, so the form opens with exactly
        // one export enabled.
        publicKeyCheckBox.setSelected(!showPrivateKeySection);
        ButtonGroup publicKeyGroup = new ButtonGroup();
        publicKeyGroup.add(x509PublicKeyRadio);
        publicKeyGroup.add(pemPublicKeyRadio);
        publicKeyGroup.add(puttyPublicKeyRadio);
        publicKeyGroup.add(sshPublicKeyRadio);
        publicKeyGroup.add(customPublicKeyRadio);
        // The X.509 preselection keeps createPublicKeyExporter off its IllegalStateException path
        // in normal use.
        x509PublicKeyRadio.setSelected(true);
        form.finish();
    }

    // Decodes an obfuscated string constant.
    private static String decodeString(char[] chars) {
        // Each char is XORed with a key picked by its index modulo 5, so the keys repeat every
        // five chars. The array passed in is changed in place, and the result is interned.
        for (int i = 0; i < chars.length; i++) {
            int position = i % 5;
            char key;
            if (position == 0) {
                key = '\'';
            } else if (position == 1) {
                key = 't';
            } else if (position == 2) {
                key = 'E';
            } else if (position == 3) {
                key = '\r';
            } else {
                key = '\020';
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * A one-char input is XORed with 0x10 here before decodeString applies its own position-0 key.
     * Longer inputs pass through unchanged.
     */
    private static char[] toChars(String value) {
        if (value.toCharArray().length == 1) {
            char[] aValue = value.toCharArray();
            aValue[0] = (char) (aValue[0] ^ 0x10);
            return aValue;
        } else {
            return value.toCharArray();
        }
    }

    /**
     * Thirteen entries, read by index 0 to 12 across the factory, chooser and text methods above.
     * Changing the order changes which text each caller gets.
     */
    private static final String[] labels;

    static {

        title = CertificateImportPanel
            .decodeString(toChars(""));
        description = CertificateImportPanel
            .decodeString(toChars(""));

        certificateFormatLabelText = CertificateImportPanel
            .decodeString(toChars(""));
        privateKeyCheckBoxText = CertificateImportPanel
            .decodeString(toChars(""));
        privateKeyBrowseText = CertificateImportPanel
            .decodeString(toChars(""));
        privateKeyChooserTitle = CertificateImportPanel
            .decodeString(toChars(""));

        publicKeyCheckBoxText = CertificateImportPanel
            .decodeString(toChars(""));
        publicKeyFormatLabelText = CertificateImportPanel
            .decodeString(toChars(""));
        publicKeyBrowseText = CertificateImportPanel
            .decodeString(toChars(""));
        publicKeyChooserTitle = CertificateImportPanel
            .decodeString(toChars(""));
        errorTitle = CertificateImportPanel
            .decodeString(toChars(""));

        emptyPrivateKeyPathMessage = CertificateImportPanel
            .decodeString(toChars(""));
        emptyPublicKeyPathMessage = CertificateImportPanel
            .decodeString(toChars(""));
        samePathMessage = CertificateImportPanel
            .decodeString(toChars(""));

        // Built once at class initialization, in the index order the methods above depend on.
        labels = new String[] {

            CertificateImportPanel
                .decodeString(toChars("")),
            CertificateImportPanel
                .decodeString(toChars("")),
            CertificateImportPanel
                .decodeString(toChars("")),
            CertificateImportPanel
                .decodeString(toChars("")),
            CertificateImportPanel
                .decodeString(toChars("")),
            CertificateImportPanel
                .decodeString(toChars("")),
            CertificateImportPanel
                .decodeString(toChars("")),
            CertificateImportPanel
                .decodeString(toChars("")),
            CertificateImportPanel
                .decodeString(toChars("")),
            CertificateImportPanel
                .decodeString(toChars("")),
            CertificateImportPanel
                .decodeString(toChars("")),
            CertificateImportPanel
                .decodeString(toChars("")),
            CertificateImportPanel
                .decodeString(toChars("")) };
    }
}
