/*
 * Builds a form for choosing a certificate-chain file, with a password and an alias, and turns the
 * entries into importers for several chain formats. Field initializers create the widgets and the
 * file chooser. The constructor then sets the label texts through StringResource and lays the rows
 * out on the StandardPanel. isCorrect requires only the file path. getImporters reads the fields
 * each time it is called, so its importers reflect whatever the form holds at that moment.
 */
package com.elrorio.inet.mft.management.client.gui.keystore;

import com.elrorio.inet.mft.management.client.gui.FileChooserAction;
import com.elrorio.inet.mft.management.client.gui.FormPanel;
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
import com.elrorio.util.keystore.PEMCertificateChainFile;
import com.elrorio.util.keystore.PKCS7CertifcateChainFile;
import com.elrorio.util.keystore.RawCertificateFile;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

final class CertificateChainFilePanel extends FormPanel {

    /**
     * Public; in this class these two are used only as the note panel's heading and body text in
     * initLabels.
     */
    public static final String title = decode(toXorChars(""));

    public static final String description = decode(toXorChars(""));

    private static final String fileLabelText = decode(
            toXorChars(""));

    private static final String browseText = decode(toXorChars(""));

    private static final String passwordLabelText = decode(
            toXorChars(""));

    private static final String aliasLabelText = decode(
            toXorChars(""));

    private static final String errorTitle = decode(
            toXorChars(""));

    private static final String emptyMessage = decode(
            toXorChars(""));

    private static final String chooserTitle = decode(
            toXorChars(""));

    private static final String filterDescription = decode(
            toXorChars(""));

    /**
     * Column width shared by all three text fields.
     */
    private static final int textColumns = 20;

    /**
     * Seven extensions handed to the chooser's SimpleFileFilter in createFileChooser.
     */
    private static final String[] fileExtensions = {decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars(""))};

    /**
     * Type names for JCECertificateChainFile: getImporters passes index 2 alone for one importer,
     * and indices 0 and 1 together for the other.
     */
    private static final String[] chainAliases = {decode(toXorChars("")), decode(
            toXorChars("")), decode(toXorChars(""))};

    /**
     * Only the file row uses MarkedLabel, and the file path is also the only field isCorrect
     * insists on.
     */
    private final JLabel fileLabel = new MarkedLabel();
    private final JTextField filePath = new JTextField(textColumns);
    /**
     * Field initializers run after the superclass constructor returns and before initLabels, so
     * context and createFileChooser can be used here; filePath is given to the action as its
     * target field.
     */
    private final JButton browseButton = new JButton(
            new FileChooserAction(new StringResource(context, browseText).toString(), '\0',
                createFileChooser(), filePath));
    private final JLabel passwordLabel = new JLabel();
    private final JPasswordField password = new JPasswordField(textColumns);
    private final JLabel aliasLabel = new JLabel();
    private final JTextField alias = new JTextField(textColumns);

    public CertificateChainFilePanel(EventContext context) {
        super(context, new StandardPanel());
        initLabels();
        layoutFields();
    }

    public CertificateChainImporter[] getImporters() {
        // The path text is not checked here. An empty field still yields a File, and all five
        // importers share this one File object.
        File file = new File(filePath.getText());
        JCECertificateChainFile jksChain = new JCECertificateChainFile(chainAliases[2], file, alias
            .getText());
        // JPasswordField.getPassword returns a new array on each call, so the two JCE importers do
        // not share a password array.
        jksChain.setPassword(password.getPassword());
        JCECertificateChainFile pkcs12Chain = new JCECertificateChainFile(chainAliases[0],
            chainAliases[1], file, alias.getText());
        pkcs12Chain.setPassword(password.getPassword());
        PKCS7CertifcateChainFile pkcs7Chain = new PKCS7CertifcateChainFile(file);
        PEMCertificateChainFile pemChain = new PEMCertificateChainFile(file);
        RawCertificateFile cert = new RawCertificateFile(file);

        // Array order is pemChain, jksChain, pkcs12Chain, pkcs7Chain, then the single raw
        // certificate reader.
        return new CertificateChainImporter[]{pemChain, jksChain, pkcs12Chain, pkcs7Chain, cert};
    }

    public boolean isCorrect() {

        try {
            ComponentVerifier.notEmpty(filePath, emptyMessage);
        } catch (VerificationException e) {
            // On a failed check, shows the exception's message under errorTitle, moves focus to
            // the component carried by the exception, and reports false.
            new Notification(context, errorTitle, e.getMessage()).show();
            e.getComponent().requestFocus();

            return false;
        }

        return true;
    }

    private JFileChooser createFileChooser() {
        JFileChooser chooser = new JFileChooser();
        // A chooser is built once per panel when the browse button is created; its title and
        // filter text are localized through the panel's context.
        chooser.setDialogTitle(new StringResource(context, chooserTitle).toString());
        chooser.setFileFilter(new SimpleFileFilter(new StringResource(context, filterDescription)
            .toString(), fileExtensions));
        return chooser;
    }

    private void initLabels() {
        fileLabel.setText(new StringResource(context, fileLabelText).toString());
        passwordLabel.setText(new StringResource(context, passwordLabelText).toString());
        aliasLabel.setText(new StringResource(context, aliasLabelText).toString());
        // Adds the localized title and description to the note panel inherited from FormPanel.
        notePanel.addContentLabel(new StringResource(context, title).toString(), new StringResource(
            context, description).toString());
    }

    private void layoutFields() {
        // The constructor passes a new StandardPanel to super, and this cast relies on that.
        StandardPanel panel = (StandardPanel) this.contentPanel;

        panel.addTextField(fileLabel, filePath, browseButton);
        panel.addTextField(passwordLabel, password);
        panel.addTextField(aliasLabel, alias);
        // finish is called only after every row has been added.
        panel.finish();
    }

    /**
     * Changes only a one-character input, whose single char is XORed with 0x66; empty and longer
     * inputs come back as unchanged copies from toCharArray.
     */
    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x66;
        }
        return chars;
    }

    // Reverses the per-character XOR applied to the stored strings
    private static String decode(char[] array) {

        int length = array.length;

        // The key cycles through five values by i % 5, so it repeats every five chars; e.g. index
        // 7 gives 7 % 5 = 2, key 53. The array is changed in place, and an empty array yields an
        // empty string.
        for (int i = 0; length > i; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 116;
                    break;
                case 1:
                    key = 84;
                    break;
                case 2:
                    key = 53;
                    break;
                case 3:
                    key = 109;
                    break;
                default:
                    key = 102;
                    break;
            }
            array[i] ^= key;
        }

        // intern returns the pooled instance, so equal constants share one String.
        return new String(array).intern();
    }
}
