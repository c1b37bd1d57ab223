/*
 * Collects settings for exporting a key pair, plus an optional certificate and an optional public
 * key, each with a target file field, a browse button and a group of format radio buttons. Static
 * strings are decoded once. Instance field initializers build the widgets, and the constructor
 * then sets their texts and lays them out, selecting defaults. Callers check isCorrect, then use
 * the three create methods, which turn the selected radio into an exporter bound to the typed file
 * path. The certificate and public-key methods return null when their checkbox is off.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.keystore.CertificateExporter;
import com.elrorio.util.keystore.JCECertificateFile;
import com.elrorio.util.keystore.JCEKeyPairFile;
import com.elrorio.util.keystore.KeyPairExporter;
import com.elrorio.util.keystore.PEMCertificateFile;
import com.elrorio.util.keystore.PEMPublicKeyFile;
import com.elrorio.util.keystore.PKCS8KeyPairFile;
import com.elrorio.util.keystore.PublicKeyExporter;
import com.elrorio.util.keystore.PuttyPublicKeyFile;
import com.elrorio.util.keystore.RawCertificateFile;
import com.elrorio.util.keystore.SshPublicKeyFile;
import com.elrorio.util.keystore.X509PublicKeyFile;

import java.awt.FlowLayout;
import java.io.File;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Arrays;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Shows various options for key export.
 *
 */
final class KeyExportPanel extends FormPanel {

    private final static String registryTitle;
    private final static String registryMessage;
    private static final String keyFileLabelKey;
    private static final String formatLabelKey;
    private static final String keyChooserTitle;
    private static final String browseKeyFileKey;
    private static final String passwordLabelKey;
    private static final String confirmPasswordLabelKey;
    private static final String exportCertificateKey;
    private static final String certificateFormatKey;
    private static final String certificateChooserTitle;
    private static final String browseCertificateKey;
    private static final String exportPublicKeyKey;
    private static final String publicKeyFormatKey;
    private static final String publicKeyChooserTitle;
    private static final String browsePublicKeyKey;
    private static final String notificationTitle;
    private static final String certificateRequiredMessage;
    private static final String publicKeyRequiredMessage;
    private static final String distinctFilesMessage;
    /**
     * Width in columns shared by every text and password field below.
     */
    private static final int FIELD_COLUMNS = 20;

    static {

        passwordLabelKey = xorDecode(toXorChars(""));
        browseKeyFileKey = xorDecode(toXorChars(""));

        formatLabelKey = xorDecode(toXorChars(""));
        distinctFilesMessage = xorDecode(toXorChars(""));

        notificationTitle = xorDecode(toXorChars(""));

        registryTitle = xorDecode(toXorChars(""));
        publicKeyChooserTitle = xorDecode(toXorChars(""));
        certificateFormatKey = xorDecode(toXorChars(""));
        publicKeyRequiredMessage = xorDecode(toXorChars(""));

        certificateChooserTitle = xorDecode(toXorChars(""));
        certificateRequiredMessage = xorDecode(toXorChars(""));
        registryMessage = xorDecode(toXorChars(""));

        exportCertificateKey = xorDecode(toXorChars(""));
        keyChooserTitle = xorDecode(toXorChars(""));

        keyFileLabelKey = xorDecode(toXorChars(""));
        browseCertificateKey = xorDecode(toXorChars(""));

        publicKeyFormatKey = xorDecode(toXorChars(""));
        browsePublicKeyKey = xorDecode(toXorChars(""));
        exportPublicKeyKey = xorDecode(toXorChars(""));

        confirmPasswordLabelKey = xorDecode(toXorChars(""));
        labels = new String[]{
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars(""))
        };
    }

    /**
     * The three browse buttons are built during field initialization, which runs after the
     * superclass constructor, so context and the chooser factory methods are already usable here;
     * each action is tied to its own chooser and the field it fills.
     */
    private final JLabel keyFileLabel = new MarkedLabel();
    private final JTextField keyFileField = new JTextField(FIELD_COLUMNS);
    private final JButton browseKeyFileButton = new JButton (new FileChooserAction(
            new StringResource(context, browseKeyFileKey).toString(),
            (char)0,
            createKeyFileChooser(),
            keyFileField));
    private final JLabel passwordLabel = new JLabel();
    private final JPasswordField passwordField = new JPasswordField(FIELD_COLUMNS);
    private final JLabel confirmPasswordLabel = new JLabel();
    private final JPasswordField confirmPasswordField = new JPasswordField(FIELD_COLUMNS);
    private final JLabel formatLabel = new JLabel();
    /**
     * Four key-pair format radios; layoutComponents puts them in one ButtonGroup and selects
     * pkcs12Radio, and createKeyPairExporter treats pemRadio as its fall-through case.
     */
    private final JRadioButton pkcs12Radio = new JRadioButton();
    private final JRadioButton pkcs8Radio = new JRadioButton();
    private final JRadioButton jceRadio = new JRadioButton();
    private final JRadioButton pemRadio = new JRadioButton();
    private final JCheckBox exportCertificateBox = new JCheckBox();
    private final JTextField certificateFileField = new JTextField(FIELD_COLUMNS);
    private final JButton browseCertificateButton = new JButton (new FileChooserAction(
            new StringResource(context, browseCertificateKey).toString(),
            (char)0,
            createCertificateFileChooser(),
            certificateFileField));
    private final JLabel certificateFormatLabel = new JLabel();
    /**
     * Certificate format radios; rawCertificateRadio is the default, and derCertificateRadio has
     * no branch of its own in createCertificateExporter and lands on the last return.
     */
    private final JRadioButton rawCertificateRadio = new JRadioButton();
    private final JRadioButton pemCertificateRadio = new JRadioButton();
    private final JRadioButton derCertificateRadio = new JRadioButton();
    private final JRadioButton jceCertificateAltRadio = new JRadioButton();
    private final JCheckBox exportPublicKeyBox = new JCheckBox();
    private final JTextField publicKeyFileField = new JTextField(FIELD_COLUMNS);
    private final JButton browsePublicKeyButton = new JButton (new FileChooserAction(
            new StringResource(context, browsePublicKeyKey).toString(),
            (char)0,
            createPublicKeyFileChooser(),
            publicKeyFileField));
    private final JLabel publicKeyFormatLabel = new JLabel();
    /**
     * Public key format radios; x509Radio is selected by default.
     */
    private final JRadioButton x509Radio = new JRadioButton();
    private final JRadioButton pemPublicKeyRadio = new JRadioButton();
    private final JRadioButton puttyRadio = new JRadioButton();
    private final JRadioButton sshRadio = new JRadioButton();
    private final JRadioButton securePublicKeyRadio = new JRadioButton();

    /**
     * Assigned in the static block above, which Java allows for a static final assigned by simple
     * name before its declaration. Entries serve as resource keys, as direct button texts and as
     * exporter arguments.
     */
    private static final String[] labels;

    public KeyExportPanel(EventContext context) {
        super(context, new StandardPanel());
        int flag = AbstractPropertyPanel.instanceCount;
        // Field initializers, including the file choosers, have already run here; setLabelTexts
        // only sets texts, and layoutComponents then adds the components and picks default
        // selections.
        setLabelTexts();
        layoutComponents();
        // bumps the shared event counter while the client flag is set
        if (flag != 0) {
            Event.count++;
        }
    }

    public String getKeyFilePath() {
        return keyFileField.getText();
    }

    public KeyPairExporter createKeyPairExporter(Certificate[] chain) {
        // The path is used as typed; isCorrect never checks that the key file field is non-empty.
        File file = new File(keyFileField.getText());
        // getPassword returns a new char array on each call, and this array is handed to whichever
        // exporter is built.
        char[] password = passwordField.getPassword();

        // The first selected radio wins. Because the four radios share one ButtonGroup only one
        // can be selected, and pemRadio, having no branch, falls to the final JCE exporter.
        if (pkcs12Radio.isSelected())  {
            PemKeyPairFile result = new PemKeyPairFile(file);
            result.setPassword(password);
            return result;
        }

        if (pkcs8Radio.isSelected()) {
            // This branch applies neither the password nor the certificate chain.
            return new PKCS8KeyPairFile(file);
        }

        if (jceRadio.isSelected()) {
            // The four-argument form takes labels[6], labels[5] and labels[7] with the file; the
            // fall-through below uses the three-argument form with labels[3] in their place.
            JCEKeyPairFile result = new JCEKeyPairFile(
                    labels[6],
                    labels[5],
                    file,
                    labels[7]);
            result.setCertificateChain(chain);
            result.setPassword(password);
            return result;
        }

        JCEKeyPairFile result = new JCEKeyPairFile(
                labels[3],
                file,
                labels[7]);
        result.setCertificateChain(chain);
        result.setPassword(password);
        return result;
    }

    public String getCertificateFilePath() {
        return certificateFileField.getText();
    }

    public CertificateExporter createCertificateExporter() {
        // Null means no certificate export, so callers must check for it before use.
        if (!exportCertificateBox.isSelected())  {
            return null;
        }

        File file = new File(certificateFileField.getText());

        if (rawCertificateRadio.isSelected()) {
            return new RawCertificateFile(file);
        }

        if (pemCertificateRadio.isSelected()) {
            return new PEMCertificateFile(file);
        }

        // Mirrors the key-pair layout: the four-argument form for this radio, and the
        // three-argument form with labels[3] for the fall-through.
        if (jceCertificateAltRadio.isSelected())  {
            return new JCECertificateFile(
                    labels[6],
                    labels[5],
                    file,
                    labels[4]);
        }

        return new JCECertificateFile(labels[3],
                file,
                labels[4]);
    }

    public String getPublicKeyFilePath() {
        return publicKeyFileField.getText();
    }

    public PublicKeyExporter createPublicKeyExporter(String fingerprint, PrivateKey privateKey) {
        // Null means no public key export.
        if (!exportPublicKeyBox.isSelected()) {
            return null;
        }

        File file = new File(publicKeyFileField.getText());

        if (x509Radio.isSelected())  {
            return new X509PublicKeyFile(file);
        }

        if (pemPublicKeyRadio.isSelected()) {
            return new PEMPublicKeyFile(file);
        }

        if (puttyRadio.isSelected()) {
            return new PuttyPublicKeyFile(file);
        }

        if (sshRadio.isSelected()) {
            return new SshPublicKeyFile(file);
        }

        // fingerprint and privateKey are used only by this format; every other branch ignores
        // them.
        if (securePublicKeyRadio.isSelected()) {
            return new PgpPublicKeyFile(file, fingerprint, privateKey);
        }

        // Reached only when none of the five radios is selected; the default set in
        // layoutComponents prevents this unless the selection is cleared in code.
        throw new IllegalStateException(labels[8]);
    }

    public boolean isCorrect() {
        // Checks run in order and the first failure stops the rest: required paths for each
        // checked option, then that no two exported files share an absolute path, then that both
        // password fields match.
        try {
            if (exportCertificateBox.isSelected()) {
                ComponentVerifier.notEmpty(
                        certificateFileField,
                        certificateRequiredMessage);
            }

            if (exportPublicKeyBox.isSelected()) {
                ComponentVerifier.notEmpty(
                        publicKeyFileField,
                        publicKeyRequiredMessage);
            }

            if (exportCertificateBox.isSelected()) {
                // Paths are compared after getAbsolutePath, which resolves relative names against
                // the working directory without normalizing them: key "out.key" and certificate
                // "out.key" are rejected, while "out.key" and "./out.key" compare as different.
                ComponentVerifier.isTrue(
                        !new File(keyFileField.getText()).getAbsolutePath().equals(
                                new File(certificateFileField.getText()).getAbsolutePath()),
                        certificateFileField,
                        distinctFilesMessage);
            }
            if (exportPublicKeyBox.isSelected()) {
                ComponentVerifier.isTrue(
                        !new File(keyFileField.getText()).getAbsolutePath().equals(
                                new File(publicKeyFileField.getText()).getAbsolutePath()),
                        publicKeyFileField,
                        distinctFilesMessage);
            }
            // Needed only when both are exported; the error is reported against the certificate
            // field.
            if (exportCertificateBox.isSelected() && exportPublicKeyBox.isSelected()) {
                ComponentVerifier.isTrue(
                        !new File(certificateFileField.getText()).getAbsolutePath().equals(
                                new File(publicKeyFileField.getText()).getAbsolutePath()),
                        certificateFileField,
                        distinctFilesMessage);
            }

            // Arrays.equals compares the char arrays element by element, so two empty fields pass;
            // a mismatch is reported against passwordField with labels[2] as the message.
            ComponentVerifier.isTrue(
                    Arrays.equals(
                            passwordField.getPassword(),
                            confirmPasswordField.getPassword()),
                    passwordField,
                    labels[2]);

            return true;
        } catch (VerificationException e) {
            (new Notification(
                    context,
                    notificationTitle,
                    e.getMessage())).show();
            // After the notification shows the message, focus moves to the component carried by
            // the exception so the user lands on the failing field.
            e.getComponent().requestFocus();
            return false;
        }
    }

    @Override
    public String toString() {
        // Returns labels[1] as the panel's display text.
        return labels[1];
    }

    /**
     * All three choosers accept files only and use labels[0] as the resource key for the
     * approve-button text; only their titles differ.
     */
    private JFileChooser createKeyFileChooser() {
        JFileChooser result = new JFileChooser();

        result.setDialogTitle(new StringResource(context, keyChooserTitle).toString());
        result.setFileSelectionMode(JFileChooser.FILES_ONLY);
        result.setApproveButtonText(new StringResource(context, labels[0]).toString());

        return result;
    }

    private JFileChooser createCertificateFileChooser() {
        JFileChooser result = new JFileChooser();

        result.setDialogTitle(new StringResource(
                context, certificateChooserTitle).toString());
        result.setFileSelectionMode(JFileChooser.FILES_ONLY);
        result.setApproveButtonText(new StringResource(context, labels[0]).toString());

        return result;
    }

    private JFileChooser createPublicKeyFileChooser() {
        JFileChooser result = new JFileChooser();

        result.setDialogTitle(new StringResource(
                context, publicKeyChooserTitle).toString());
        result.setFileSelectionMode(JFileChooser.FILES_ONLY);
        result.setApproveButtonText(new StringResource(context, labels[0]).toString());

        return result;
    }

    private void setLabelTexts() {
        // notePanel comes from FormPanel; both title and message are resolved through
        // StringResource.
        notePanel.addContentLabel(
                (new StringResource(context, registryTitle)).toString(),
                (new StringResource(context, registryMessage)).toString());
        keyFileLabel.setText((new StringResource(context, keyFileLabelKey)).toString());
        formatLabel.setText((new StringResource(context, formatLabelKey)).toString());
        // Radio texts use labels entries directly, while field and checkbox labels go through
        // StringResource. Several radios across groups share an entry; for example, labels[14]
        // labels pkcs12Radio, pemCertificateRadio and pemPublicKeyRadio.
        pkcs12Radio.setText(labels[14]);
        pkcs8Radio.setText(labels[13]);
        jceRadio.setText(labels[16]);
        pemRadio.setText(labels[9]);
        passwordLabel.setText((new StringResource(context, passwordLabelKey)).toString());
        confirmPasswordLabel.setText((new StringResource(context, confirmPasswordLabelKey)).toString());
        exportCertificateBox.setText((new StringResource(context, exportCertificateKey)).toString());
        certificateFormatLabel.setText((new StringResource(context, certificateFormatKey)).toString());
        rawCertificateRadio.setText(labels[10]);
        pemCertificateRadio.setText(labels[14]);
        jceCertificateAltRadio.setText(labels[16]);
        derCertificateRadio.setText(labels[9]);
        exportPublicKeyBox.setText((new StringResource(context, exportPublicKeyKey)).toString());
        publicKeyFormatLabel.setText((new StringResource(context, publicKeyFormatKey)).toString());
        x509Radio.setText(labels[10]);
        pemPublicKeyRadio.setText(labels[14]);
        puttyRadio.setText(labels[11]);
        sshRadio.setText(labels[12]);
        securePublicKeyRadio.setText(labels[15]);
    }

    private void layoutComponents() {
        // The cast relies on contentPanel being the StandardPanel the constructor passes to super.
        StandardPanel panel = (StandardPanel)contentPanel;

        panel.addTextField(keyFileLabel, keyFileField, browseKeyFileButton);
        JPanel formatPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        formatPanel.add(pkcs12Radio);
        formatPanel.add(pkcs8Radio);
        formatPanel.add(jceRadio);
        formatPanel.add(pemRadio);
        panel.addComponent(formatLabel, formatPanel);
        panel.addTextField(passwordLabel, passwordField);
        panel.addTextField(confirmPasswordLabel, confirmPasswordField);
        // Grouping makes the key format choice exclusive, and selecting pkcs12Radio gives
        // createKeyPairExporter a defined starting choice.
        ButtonGroup group = new ButtonGroup();
        group.add(pkcs12Radio);
        group.add(pkcs8Radio);
        group.add(jceRadio);
        group.add(pemRadio);
        pkcs12Radio.setSelected(true);

        panel.addCheckBox(
                exportCertificateBox,
                certificateFileField,
                browseCertificateButton
        );
        JPanel formatCertificatePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        formatCertificatePanel.add(rawCertificateRadio);
        formatCertificatePanel.add(pemCertificateRadio);
        formatCertificatePanel.add(jceCertificateAltRadio);
        formatCertificatePanel.add(derCertificateRadio);
        panel.addComponent(certificateFormatLabel, formatCertificatePanel);
        // Links the checkbox to the file field, browse button and format radios. The certificate
        // box is then checked, so certificate export starts on, while the public key box is never
        // set and starts unchecked.
        new EnablingController(
                exportCertificateBox,
                new JComponent[]{
                        certificateFileField,
                        browseCertificateButton,
                        rawCertificateRadio,
                        pemCertificateRadio,
                        jceCertificateAltRadio,
                        derCertificateRadio
                });
        exportCertificateBox.setSelected(true);
        ButtonGroup certificateGroup = new ButtonGroup();
        certificateGroup.add(rawCertificateRadio);
        certificateGroup.add(pemCertificateRadio);
        certificateGroup.add(jceCertificateAltRadio);
        certificateGroup.add(derCertificateRadio);
        rawCertificateRadio.setSelected(true);

        panel.addCheckBox(exportPublicKeyBox, publicKeyFileField, browsePublicKeyButton);
        JPanel formatPublicKeyPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        formatPublicKeyPanel.add(x509Radio);
        formatPublicKeyPanel.add(pemPublicKeyRadio);
        formatPublicKeyPanel.add(puttyRadio);
        formatPublicKeyPanel.add(sshRadio);
        formatPublicKeyPanel.add(securePublicKeyRadio);
        panel.addComponent(publicKeyFormatLabel, formatPublicKeyPanel);
        new EnablingController(
                exportPublicKeyBox,
                new JComponent[]{
                        publicKeyFileField,
                        browsePublicKeyButton,
                        x509Radio,
                        pemPublicKeyRadio,
                        puttyRadio,
                        sshRadio,
                        securePublicKeyRadio
                });
        ButtonGroup publicKeyGroup = new ButtonGroup();
        publicKeyGroup.add(x509Radio);
        publicKeyGroup.add(pemPublicKeyRadio);
        publicKeyGroup.add(puttyRadio);
        publicKeyGroup.add(sshRadio);
        publicKeyGroup.add(securePublicKeyRadio);
        // This default keeps createPublicKeyExporter from reaching its exception as long as the
        // selection is not cleared.
        x509Radio.setSelected(true);

        // Runs last, after every row has been added to the panel.
        panel.finish();
    }

    private static char[] toXorChars(String str){
        char[] chars = str.toCharArray();

        // Only a one-character string gets XORed with 39; anything else goes to xorDecode
        // unchanged.
        if(chars.length == 1)
        {
            chars[0]= (char) (chars[0]^39);
        }

        return chars;
    }

    private static String xorDecode(char[] str) {
        // XORs each char in place with a key chosen by position modulo 5, then interns the result
        // so equal decoded strings share one instance.
        for (int i = 0, n = str.length; i < n; i = i + 1) {
            char c = str[i] ;
            switch(i % 5){
                case 0: c = (char)(c ^ 41);
                    break;
                case 1: c = (char)(c ^ 25);
                    break;
                case 2: c = (char)(c ^ 72);
                    break;
                case 3: c = (char)(c ^ 22);
                    break;
                default:c = (char)(c ^ 39);
            }
            str[i] = c;
        }
        return new String(str).intern();
    }

}
