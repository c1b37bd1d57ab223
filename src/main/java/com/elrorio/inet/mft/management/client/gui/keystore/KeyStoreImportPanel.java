/*
 * Gathers everything needed to import a key pair and its certificate chain: a key file path, a
 * certificate file with a store password, an alias and its password, and a chain file with its own
 * password and alias. getKeyPairImporters builds five key-pair importers on the certificate file
 * path, and getCertificateImporters builds four chain importers on the chain file path.
 * getKeyFilePath hands back the raw key file text. All three getters read the widgets when they
 * are called. isCorrect requires the key, certificate and chain paths and stops at the first empty
 * one.
 */
package com.elrorio.inet.mft.management.client.gui.keystore;

import com.elrorio.inet.hostkeys.KeyPairLoader;
import com.elrorio.inet.mft.management.client.gui.FileChooserAction;
import com.elrorio.inet.mft.management.client.gui.FileKeyPairStore;
import com.elrorio.inet.mft.management.client.gui.FormPanel;
import com.elrorio.inet.mft.management.client.gui.PemKeyPairFile;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.SimpleFileFilter;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.keystore.CertificateChainImporter;
import com.elrorio.util.keystore.JCECertificateChainFile;
import com.elrorio.util.keystore.JCEKeyPairFile;
import com.elrorio.util.keystore.KeyPairImporter;
import com.elrorio.util.keystore.PEMCertificateChainFile;
import com.elrorio.util.keystore.PKCS7CertifcateChainFile;
import com.elrorio.util.keystore.PKCS8KeyPairFile;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

final class KeyStoreImportPanel extends FormPanel {

    public static final String title = decode(toXorChars(""));

    public static final String description = decode(toXorChars(""));

    private static final String keyFileLabelText = decode(
            toXorChars(""));

    private static final String certFileLabelText = decode(
            toXorChars(""));

    private static final String keyFileBrowseText = decode(toXorChars(""));

    private static final String keyPasswordLabelText = decode(
            toXorChars(""));

    private static final String aliasLabelText = decode(
            toXorChars(""));

    private static final String aliasPasswordLabelText = decode(
            toXorChars(""));

    private static final String chainFileLabelText = decode(
            toXorChars(""));

    private static final String chainFileBrowseText = decode(toXorChars(""));

    private static final String chainPasswordLabelText = decode(
            toXorChars(""));

    private static final String chainAliasLabelText = decode(
            toXorChars(""));

    private static final String errorTitle = decode(
            toXorChars(""));

    private static final String keyFileEmptyMessage = decode(
            toXorChars(""));

    private static final String certFileEmptyMessage = decode(
            toXorChars(""));

    private static final String chainFileEmptyMessage = decode(
            toXorChars(""));

    private static final String keyChooserTitle = decode(
            toXorChars(""));

    /**
     * Eight extensions accepted by the key file chooser.
     */
    private static final String[] keyExtensions = {decode(toXorChars("")), decode(
            toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(
            toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(
            toXorChars(""))};

    private static final String keyFilterDescription = decode(
            toXorChars(""));

    private static final int columns = 20;

    private static final String chainChooserTitle = decode(
            toXorChars(""));

    /**
     * Seven extensions accepted by the chain file chooser.
     */
    private static final String[] chainExtensions = {decode(toXorChars("")), decode(
            toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(
            toXorChars("")), decode(toXorChars("")), decode(toXorChars(""))};

    private static final String chainFilterDescription = decode(
            toXorChars(""));

    /**
     * Keystore type names: index 0 alone builds the first JCE importer, and indices 2 and 1
     * together build the second, in both getKeyPairImporters and getCertificateImporters.
     */
    private static final String[] keyStoreAliases = {decode(
            toXorChars("")), decode(
            toXorChars("")), decode(toXorChars(""))};

    /**
     * Marked labels go on the three rows that isCorrect requires: key file, certificate file and
     * chain file.
     */
    private final JLabel keyFileLabel = new MarkedLabel();
    private final JTextField keyFilePath = new JTextField(columns);
    private final JLabel certFileLabel = new MarkedLabel();
    private final JTextField certFilePath = new JTextField(columns);
    /**
     * Built from createKeyFileChooser, but its target field is certFilePath; layoutFields places
     * this button on the certificate row.
     */
    private final JButton keyFileBrowse = new JButton(new FileChooserAction(
        new StringResource(context, keyFileBrowseText).toString(), '\0',
            createKeyFileChooser(), certFilePath));

    private final JLabel keyPasswordLabel = new JLabel();
    private final JPasswordField keyPassword = new JPasswordField(columns);
    private final JLabel aliasLabel = new JLabel();
    private final JTextField alias = new JTextField(columns);
    private final JLabel aliasPasswordLabel = new JLabel();
    private final JPasswordField aliasPassword = new JPasswordField(columns);
    private final JLabel chainFileLabel = new MarkedLabel();
    private final JTextField chainFilePath = new JTextField(columns);
    /**
     * Runs after super returns, so context is available; this chooser targets chainFilePath.
     */
    private final JButton chainFileBrowse = new JButton(
            new FileChooserAction(new StringResource(context, chainFileBrowseText).toString(),
                '\0', createChainFileChooser(), chainFilePath));

    private final JLabel chainPasswordLabel = new JLabel();
    private final JPasswordField chainPassword = new JPasswordField(columns);
    private final JLabel chainAliasLabel = new JLabel();
    private final JTextField chainAlias = new JTextField(columns);

    public KeyStoreImportPanel(EventContext context) {
        super(context, new StandardPanel());
        initLabels();
        layoutFields();
    }

    public String getKeyFilePath() {
        return keyFilePath.getText();
    }

    public KeyPairImporter[] getKeyPairImporters() {
        // All key-pair importers read the certificate path, not keyFilePath; an empty path still
        // produces a File.
        File certFile = new File(certFilePath.getText());
        char[] password = keyPassword.getPassword();
        // The local keyPassword shadows the field. The store password comes from the keyPassword
        // widget and the key password from aliasPassword. Each array is fetched once and the same
        // array is shared by the importers.
        char[] keyPassword = aliasPassword.getPassword();
        JCEKeyPairFile jks = new JCEKeyPairFile(keyStoreAliases[0], certFile, alias.getText());
        jks.setPassword(password);
        jks.setKeyPassword(keyPassword);
        // Unlike the first JCE importer, this one takes two type names, indices 2 then 1.
        JCEKeyPairFile pkcs12 = new JCEKeyPairFile(keyStoreAliases[2],
            keyStoreAliases[1], certFile, alias.getText());
        pkcs12.setPassword(password);
        pkcs12.setKeyPassword(keyPassword);
        PKCS8KeyPairFile pkcs8 = new PKCS8KeyPairFile(certFile);
        // PEM and SSH2 loading receive only the store password, not the alias password.
        PemKeyPairFile pem = new PemKeyPairFile(certFile, password);
        FileKeyPairStore ssh2Pair = new FileKeyPairStore(new KeyPairLoader(), certFile, password);

        // Order: jks, pkcs12, pkcs8, pem, then the SSH2 pair store.
        return new KeyPairImporter[]{jks, pkcs12, pkcs8, pem, ssh2Pair};
    }

    public CertificateChainImporter[] getCertificateImporters() {
        File chainFile = new File(chainFilePath.getText());
        JCECertificateChainFile jksChain = new JCECertificateChainFile(keyStoreAliases[0], chainFile,
            chainAlias.getText());
        // getPassword returns a new array on each call, so the two chain importers do not share
        // one.
        jksChain.setPassword(chainPassword.getPassword());
        JCECertificateChainFile pkcs12Chain = new JCECertificateChainFile(keyStoreAliases[2],
            keyStoreAliases[1], chainFile, chainAlias.getText());
        pkcs12Chain.setPassword(chainPassword.getPassword());
        PKCS7CertifcateChainFile pkcs7Chain = new PKCS7CertifcateChainFile(chainFile);
        PEMCertificateChainFile pemChain = new PEMCertificateChainFile(chainFile);

        // Four chain importers, with jksChain first and pemChain last; this order differs from
        // CertificateChainFilePanel.
        return new CertificateChainImporter[]{jksChain, pkcs12Chain, pkcs7Chain, pemChain};
    }

    public boolean isCorrect() {
        try {
            // Checks run in row order: key, certificate, chain. The first empty field raises the
            // exception and the rest are skipped.
            ComponentVerifier.notEmpty(keyFilePath, keyFileEmptyMessage);
            ComponentVerifier.notEmpty(certFilePath, certFileEmptyMessage);
            ComponentVerifier.notEmpty(chainFilePath, chainFileEmptyMessage);
        } catch (VerificationException e) {
            // Shows the message of the first failed check, focuses that field and returns false.
            new Notification(context, errorTitle, e.getMessage()).show();
            e.getComponent().requestFocus();

            return false;
        }

        return true;
    }

    private JFileChooser createKeyFileChooser() {
        JFileChooser chooser = new JFileChooser();
        // Title and filter description are localized through the panel's context.
        chooser.setDialogTitle(new StringResource(context, keyChooserTitle).toString());
        chooser.setFileFilter(new SimpleFileFilter(new StringResource(context,
            keyFilterDescription).toString(), keyExtensions));
        return chooser;
    }

    private JFileChooser createChainFileChooser() {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(new StringResource(context, chainChooserTitle).toString());
        chooser.setFileFilter(new SimpleFileFilter(new StringResource(context,
            chainFilterDescription).toString(), chainExtensions));
        return chooser;
    }

    private void initLabels() {
        keyFileLabel.setText(new StringResource(context, keyFileLabelText).toString());
        certFileLabel.setText(new StringResource(context, certFileLabelText).toString());
        keyPasswordLabel.setText(new StringResource(context, keyPasswordLabelText).toString());
        aliasLabel.setText(new StringResource(context, aliasLabelText).toString());
        aliasPasswordLabel.setText(new StringResource(context, aliasPasswordLabelText).toString());
        chainFileLabel.setText(new StringResource(context, chainFileLabelText).toString());
        chainPasswordLabel.setText(new StringResource(context, chainPasswordLabelText).toString());
        chainAliasLabel.setText(new StringResource(context, chainAliasLabelText).toString());
        // Fills the inherited note panel with the localized title and description.
        notePanel.addContentLabel(new StringResource(context, title).toString(), new StringResource(
            context, description).toString());
    }

    private void layoutFields() {
        // The constructor passes a StandardPanel to super, and this cast depends on that.
        StandardPanel panel = (StandardPanel) this.contentPanel;

        // Bumps the shared counter when the event flag is set
        if (Event.flowFlag != 0) {
            int j = KeyPairListPanel.breakFlag;
            KeyPairListPanel.breakFlag = ++j;
        }

        // The key file row has no browse button; the key chooser button sits on the certificate
        // row below.
        panel.addTextField(keyFileLabel, keyFilePath);
        panel.addTextField(certFileLabel, certFilePath, keyFileBrowse);
        panel.addTextField(keyPasswordLabel, keyPassword);
        panel.addTextField(aliasLabel, alias);
        panel.addTextField(aliasPasswordLabel, aliasPassword);
        panel.addTextField(chainFileLabel, chainFilePath, chainFileBrowse);
        panel.addTextField(chainPasswordLabel, chainPassword);
        panel.addTextField(chainAliasLabel, chainAlias);
        // finish is called after all eight rows are added.
        panel.finish();
    }

    /**
     * Only a one-character input is changed, by XOR with 0x18; other lengths return unchanged
     * copies.
     */
    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x18;
        }
        return chars;
    }

    // Reverses the per-character XOR applied to the stored strings
    private static String decode(char[] array) {

        int length = array.length;

        // The key for each char is one of five values chosen by i % 5; e.g. index 6 gives 6 % 5 =
        // 1, key 112.
        for (int i = 0; length > i; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 6;
                    break;
                case 1:
                    key = 112;
                    break;
                case 2:
                    key = 57;
                    break;
                case 3:
                    key = 20;
                    break;
                default:
                    key = 24;
                    break;
            }
            array[i] ^= key;
        }

        // intern returns the pooled copy, so equal constants share one String.
        return new String(array).intern();
    }
}
