/*
 * A form that lets the user choose which parts of a key-store entry to export, where to write them
 * and in what file format, and turns those choices into exporter objects. The constructor creates
 * every component, then initTexts sets the labels and layoutPanels places them, adding the
 * certificate row and its four format buttons only when withCertificate is true. KeyExportAction
 * reads the paths through getCertificatePath and getPublicKeyPath, and the exporters through the
 * two create methods, each of which returns null when its checkbox is off. isCorrect checks the
 * same checkboxes and fields and reports the first problem it finds.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.Event;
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

class KeyExportPanel2 extends FormPanel
{

    /**
     * These resource keys and the shared choiceLabels array are all filled in by the static block
     * at the end of the class.
     */
    private static final String HEADER_TITLE_KEY;
    private static final String HEADER_DESCRIPTION_KEY;
    private static final String CERTIFICATE_CHECKBOX_KEY;
    private static final String CERTIFICATE_FORMAT_KEY;
    private static final String CERTIFICATE_CHOOSER_TITLE_KEY;
    private static final String CERTIFICATE_BROWSE_KEY;
    private static final String PUBLIC_KEY_CHECKBOX_KEY;
    private static final String PUBLIC_KEY_FORMAT_KEY;
    private static final String PUBLIC_KEY_CHOOSER_TITLE_KEY;
    private static final String PUBLIC_KEY_BROWSE_KEY;
    private static final String ERROR_TITLE_KEY;
    private static final String CERTIFICATE_PATH_REQUIRED;
    private static final String PUBLIC_KEY_PATH_REQUIRED;
    private static final String SAME_PATH_ERROR;
    private static final int FIELD_COLUMNS = 20;
    /**
     * Set once from the constructor flag. When false, the certificate components are built but
     * never added and certificateCheckBox stays unselected. As a result createCertificateExporter
     * returns null and isCorrect skips the certificate checks.
     */
    private final boolean withCertificate;
    private final JCheckBox certificateCheckBox;
    private final JTextField certificateField;
    private final JButton certificateBrowseButton;
    private final JLabel certificateFormatLabel;
    private final JRadioButton rawFormatButton;
    private final JRadioButton pemFormatButton;
    private final JRadioButton otherFormatButton;
    private final JRadioButton jceFormatButton;
    private final JCheckBox publicKeyCheckBox;
    private final JTextField publicKeyField;
    private final JButton publicKeyBrowseButton;
    private final JLabel publicKeyFormatLabel;
    private final JRadioButton x509Button;
    private final JRadioButton pemKeyButton;
    private final JRadioButton puttyButton;
    private final JRadioButton sshButton;
    /**
     * Twelve strings used in several roles: format button texts, JCECertificateFile arguments, the
     * chooser approve-button key and the message for a missing key format. One entry can label a
     * button in each group, e.g. choiceLabels[7] for rawFormatButton and x509Button, and
     * choiceLabels[4] for both PEM buttons.
     */
    private static final String choiceLabels[];

    public KeyExportPanel2(EventContext eventcontext, boolean flag)
    {
        super(eventcontext, new StandardPanel());
        int i1 = KeyStorePanel.batchFlag;
        withCertificate = flag;
        certificateCheckBox = new JCheckBox();
        certificateField = new JTextField(20);
        // Each browse button gets a FileChooserAction bound to its own chooser and to the text
        // field that chooser fills.
        certificateBrowseButton = new JButton(new FileChooserAction((new StringResource(context, CERTIFICATE_BROWSE_KEY)).toString(), (char)0, createCertificateChooser(), certificateField));
        certificateFormatLabel = new JLabel();
        rawFormatButton = new JRadioButton();
        pemFormatButton = new JRadioButton();
        otherFormatButton = new JRadioButton();
        jceFormatButton = new JRadioButton();
        publicKeyCheckBox = new JCheckBox();
        publicKeyField = new JTextField(20);
        publicKeyBrowseButton = new JButton(new FileChooserAction((new StringResource(context, PUBLIC_KEY_BROWSE_KEY)).toString(), (char)0, createPublicKeyChooser(), publicKeyField));
        publicKeyFormatLabel = new JLabel();
        x509Button = new JRadioButton();
        pemKeyButton = new JRadioButton();
        puttyButton = new JRadioButton();
        sshButton = new JRadioButton();
        initTexts();
        layoutPanels();
        if(Event.flag != 0)
            KeyStorePanel.batchFlag = ++i1;
    }

    /**
     * Returns the raw field text, which may be empty or relative; KeyExportAction wraps it in new
     * File(...) for its overwrite check.
     */
    public String getCertificatePath()
    {
        return certificateField.getText();
    }

    public String getPublicKeyPath()
    {
        return publicKeyField.getText();
    }

    /**
     * Picks the writer from the selected radio button, testing raw, PEM and JCE in that order;
     * otherFormatButton is the fallback branch and uses the shorter JCECertificateFile
     * constructor. The File is built from the field text at call time, so the path present when
     * the dialog closed is the one used.
     */
    public CertificateExporter createCertificateExporter()
    {
        if(!certificateCheckBox.isSelected())
            return null;
        File file = new File(certificateField.getText());
        if(rawFormatButton.isSelected())
            return new RawCertificateFile(file);
        if(pemFormatButton.isSelected())
            return new PEMCertificateFile(file);
        if(jceFormatButton.isSelected())
            return new JCECertificateFile(choiceLabels[3], choiceLabels[0], file, choiceLabels[1]);
        else
            return new JCECertificateFile(choiceLabels[2], file, choiceLabels[1]);
    }

    /**
     * Works like createCertificateExporter over the four key formats, testing X.509 first and SSH
     * last. layoutPanels selects x509Button inside a ButtonGroup, so the IllegalStateException is
     * reached only if no button in that group is selected.
     */
    public PublicKeyExporter createPublicKeyExporter(String s1, PrivateKey privatekey)
    {
        if(!publicKeyCheckBox.isSelected())
            return null;
        File file = new File(publicKeyField.getText());
        if(x509Button.isSelected())
            return new X509PublicKeyFile(file);
        if(pemKeyButton.isSelected())
            return new PEMPublicKeyFile(file);
        if(puttyButton.isSelected())
            return new PuttyPublicKeyFile(file);
        if(sshButton.isSelected())
            return new SshPublicKeyFile(file);
        else
            throw new IllegalStateException(choiceLabels[11]);
    }

    /**
     * Checks run in a fixed order and stop at the first VerificationException: the certificate
     * path, then the public-key path, then that the two targets differ. The paths are compared as
     * absolute path strings without normalizing, so "key" and "key" clash while "./key" and "key"
     * do not. On failure the message is shown, focus moves to the offending component and false is
     * returned.
     */
    public boolean isCorrect()
    {
        try
        {
            if(certificateCheckBox.isSelected())
                ComponentVerifier.notEmpty(certificateField, CERTIFICATE_PATH_REQUIRED);
            if(publicKeyCheckBox.isSelected())
                ComponentVerifier.notEmpty(publicKeyField, PUBLIC_KEY_PATH_REQUIRED);
            if(certificateCheckBox.isSelected() && publicKeyCheckBox.isSelected())
                ComponentVerifier.isTrue(!(new File(certificateField.getText())).getAbsolutePath().equals((new File(publicKeyField.getText())).getAbsolutePath()), certificateField, SAME_PATH_ERROR);
            return true;
        }
        catch(VerificationException verificationexception)
        {
            (new Notification(context, ERROR_TITLE_KEY, verificationexception.getMessage())).show();
            // Focus goes to the component carried by the exception, e.g. certificateField for the
            // same-path error, so the user lands on the field to edit.
            verificationexception.getComponent().requestFocus();
        }
        return false;
    }

    private JFileChooser createCertificateChooser()
    {
        // File selection mode 0 is JFileChooser.FILES_ONLY, so a directory cannot be approved as a
        // target. The approve-button text comes from choiceLabels[10], the same key the public-key
        // chooser uses.
        JFileChooser jfilechooser = new JFileChooser();
        jfilechooser.setDialogTitle((new StringResource(context, CERTIFICATE_CHOOSER_TITLE_KEY)).toString());
        jfilechooser.setFileSelectionMode(0);
        jfilechooser.setApproveButtonText((new StringResource(context, choiceLabels[10])).toString());
        return jfilechooser;
    }

    private JFileChooser createPublicKeyChooser()
    {
        // Differs from createCertificateChooser only in its title key.
        JFileChooser jfilechooser = new JFileChooser();
        jfilechooser.setDialogTitle((new StringResource(context, PUBLIC_KEY_CHOOSER_TITLE_KEY)).toString());
        jfilechooser.setFileSelectionMode(0);
        jfilechooser.setApproveButtonText((new StringResource(context, choiceLabels[10])).toString());
        return jfilechooser;
    }

    private void initTexts()
    {
        // Resource-backed texts are resolved through StringResource with the panel context, while
        // the format button texts use choiceLabels entries directly.
        notePanel.addContentLabel((new StringResource(context, HEADER_TITLE_KEY)).toString(), (new StringResource(context, HEADER_DESCRIPTION_KEY)).toString());
        certificateCheckBox.setText((new StringResource(context, CERTIFICATE_CHECKBOX_KEY)).toString());
        certificateFormatLabel.setText((new StringResource(context, CERTIFICATE_FORMAT_KEY)).toString());
        rawFormatButton.setText(choiceLabels[7]);
        pemFormatButton.setText(choiceLabels[4]);
        jceFormatButton.setText(choiceLabels[5]);
        otherFormatButton.setText(choiceLabels[8]);
        publicKeyCheckBox.setText((new StringResource(context, PUBLIC_KEY_CHECKBOX_KEY)).toString());
        publicKeyFormatLabel.setText((new StringResource(context, PUBLIC_KEY_FORMAT_KEY)).toString());
        x509Button.setText(choiceLabels[7]);
        pemKeyButton.setText(choiceLabels[4]);
        puttyButton.setText(choiceLabels[6]);
        sshButton.setText(choiceLabels[9]);
    }

    private void layoutPanels()
    {
        StandardPanel standardpanel = (StandardPanel)contentPanel;
        if(withCertificate)
        {
            standardpanel.addCheckBox(certificateCheckBox, certificateField, certificateBrowseButton);
            // FlowLayout(0, 5, 0) is left-aligned with a 5-pixel horizontal gap and no vertical
            // gap, keeping the format buttons in one row beside their label.
            JPanel jpanel = new JPanel(new FlowLayout(0, 5, 0));
            jpanel.add(rawFormatButton);
            jpanel.add(pemFormatButton);
            jpanel.add(jceFormatButton);
            jpanel.add(otherFormatButton);
            standardpanel.addComponent(certificateFormatLabel, jpanel);
            new EnablingController(certificateCheckBox, new JComponent[] {
                certificateField, certificateBrowseButton, rawFormatButton, pemFormatButton, jceFormatButton, otherFormatButton
            });
            // For certificate entries the certificate part starts checked and raw is the
            // preselected format; the ButtonGroup keeps at most one format selected.
            certificateCheckBox.setSelected(true);
            ButtonGroup buttongroup = new ButtonGroup();
            buttongroup.add(rawFormatButton);
            buttongroup.add(pemFormatButton);
            buttongroup.add(jceFormatButton);
            buttongroup.add(otherFormatButton);
            rawFormatButton.setSelected(true);
        }
        standardpanel.addCheckBox(publicKeyCheckBox, publicKeyField, publicKeyBrowseButton);
        JPanel jpanel1 = new JPanel(new FlowLayout(0, 5, 0));
        jpanel1.add(x509Button);
        jpanel1.add(pemKeyButton);
        jpanel1.add(puttyButton);
        jpanel1.add(sshButton);
        standardpanel.addComponent(publicKeyFormatLabel, jpanel1);
        new EnablingController(publicKeyCheckBox, new JComponent[] {
            publicKeyField, publicKeyBrowseButton, x509Button, pemKeyButton, puttyButton, sshButton
        });
        // The public-key part starts checked only when there is no certificate section. A
        // public-key entry therefore opens ready to export, and a certificate entry exports just
        // the certificate unless the user ticks this box.
        publicKeyCheckBox.setSelected(!withCertificate);
        ButtonGroup buttongroup1 = new ButtonGroup();
        buttongroup1.add(x509Button);
        buttongroup1.add(pemKeyButton);
        buttongroup1.add(puttyButton);
        buttongroup1.add(sshButton);
        x509Button.setSelected(true);
        standardpanel.finish();
    }

    private static char[] toKeyChars(String s1)
    {
     // Only single-character input gets the extra XOR with 0x75 before decode; other lengths pass
     // through unchanged.
     char ac[] = s1.toCharArray();
    if(ac.length == 1)
    ac[0] ^= 0x75;
    return ac;
    }

    // Reverses the XOR obfuscation of the string constants
    private static String decode(char ac[])
      {
        // Same in-place scheme as in KeyExportAction, but with this class's five keys; e.g. index
        // 3 uses key 9. The array passed in is overwritten and the interned String is returned.
        int i1 = 0;
        int j1 = ac.length;
        char ac1[] = ac;
        for(; j1 > i1; i1++)
          {
            char ac2[] = ac1;
            int k1 = i1;
            int key;
            switch(i1 % 5)
              {
                case 0:
                  key = 78;
                  break;

                case 1:
                  key = 109;
                  break;

                case 2:
                  key = 34;
                  break;

                case 3:
                  key = 9;
                  break;

                default:
                  key = 117;
                  break;
              }
            ac2[k1] = (char)(ac2[k1] ^ key);
          }

        return (new String(ac1)).intern();
      }

    static 
    {
        // The labels are collected in a local array of 12 and published to choiceLabels only after
        // every entry is set.
        String as[] = new String[12];
        SAME_PATH_ERROR = decode(toKeyChars(""));
        PUBLIC_KEY_CHECKBOX_KEY = decode(toKeyChars(""));
        PUBLIC_KEY_CHOOSER_TITLE_KEY = decode(toKeyChars(""));
        CERTIFICATE_BROWSE_KEY = decode(toKeyChars(""));
        PUBLIC_KEY_FORMAT_KEY = decode(toKeyChars(""));
        CERTIFICATE_PATH_REQUIRED = decode(toKeyChars(""));
        HEADER_TITLE_KEY = decode(toKeyChars(""));
        HEADER_DESCRIPTION_KEY = decode(toKeyChars(""));
        ERROR_TITLE_KEY = decode(toKeyChars(""));
        PUBLIC_KEY_PATH_REQUIRED = decode(toKeyChars(""));
        CERTIFICATE_CHOOSER_TITLE_KEY = decode(toKeyChars(""));
        CERTIFICATE_CHECKBOX_KEY = decode(toKeyChars(""));
        PUBLIC_KEY_BROWSE_KEY = decode(toKeyChars(""));
        CERTIFICATE_FORMAT_KEY = decode(toKeyChars(""));
        as[0] = decode(toKeyChars(""));
        as[1] = decode(toKeyChars(""));
        as[2] = decode(toKeyChars(""));
        as[3] = decode(toKeyChars(""));
        as[4] = decode(toKeyChars(""));
        as[5] = decode(toKeyChars(""));
        as[6] = decode(toKeyChars(""));
        as[7] = decode(toKeyChars(""));
        as[8] = decode(toKeyChars(""));
        as[9] = decode(toKeyChars(""));
        as[10] = decode(toKeyChars(""));
        as[11] = decode(toKeyChars(""));
        choiceLabels = as;
    }
}
