/*
 * Exports the entry selected in a KeyStorePanel to files through a StandardDialog that holds a
 * KeyExportPanel2. actionPerformed reads the selection and builds the panel, with the certificate
 * section only for a CertificateItem, then shows the dialog. After a non-cancelled close it asks
 * the panel for paths and exporters and passes them to exportCertificate and exportPublicKey. Both
 * helpers follow the same steps: a null exporter counts as success, an existing target file needs
 * confirmation, and an exception becomes an error notification and a false result, which can send
 * control back to the dialog.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.keystore.CertificateExporter;
import com.elrorio.util.keystore.CertificateRecord;
import com.elrorio.util.keystore.PublicKeyExporter;
import com.elrorio.util.keystore.PublicKeyRecord;

import java.awt.event.ActionEvent;
import java.io.File;

public class KeyExportAction extends ContextAction
{

    /**
     * Resource keys. All but DIALOG_TITLE_KEY are assigned in the static block at the end of the
     * class, which runs after the DIALOG_TITLE_KEY initializer because static initializers run in
     * textual order.
     */
    private static final String NAME_KEY;
    private static final String DESCRIPTION_KEY;
    private static final String DIALOG_TITLE_KEY = decode(toKeyChars(""));
    private static final String ERROR_TITLE_KEY;
    private static final String ERROR_MESSAGE_KEY;
    private static final String CONFIRM_TITLE_KEY;
    private static final String CONFIRM_MESSAGE_KEY;
    /**
     * Source of the entry to export. The constructor asserts it is not null.
     */
    private final KeyStorePanel selection;

    public KeyExportAction(EventContext eventContext, KeyStorePanel keyStorePanel)
    {
        super(eventContext, NAME_KEY, DESCRIPTION_KEY);
        Assert.notNull(keyStorePanel);
        selection = keyStorePanel;
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        int i = KeyStorePanel.batchFlag;
        // A null selection means nothing is chosen, so the action returns before any dialog is
        // built.
        LabelProvider labelprovider = selection.getSelectedEntry();
        if(labelprovider == null)
            return;
        // The boolean tells the panel whether to lay out the certificate section. Other entries
        // get only the public-key section.
        KeyExportPanel2 keyexportpanel2 = new KeyExportPanel2(context, labelprovider instanceof CertificateItem);
        StandardDialog standarddialog = new StandardDialog(null, (new StringResource(context, DIALOG_TITLE_KEY)).toString(), keyexportpanel2, context);
        // Show the dialog again until the export succeeds or the user cancels
        while(!showDialog(standarddialog))
        {
            if(labelprovider instanceof CertificateItem)
            {
                // A certificate entry exports two things: the certificate itself, and a
                // PublicKeyRecord built from the certificate's public key and creation date. The
                // && short-circuits, so a failed or declined certificate export skips the
                // public-key step.
                CertificateRecord certificaterecord = ((CertificateItem)labelprovider).getRecord();
                PublicKeyRecord publickeyrecord = new PublicKeyRecord(certificaterecord.getPublicKey(), certificaterecord.getCreationDate());
                if(exportCertificate(certificaterecord, keyexportpanel2.getCertificatePath(), keyexportpanel2.createCertificateExporter()) && exportPublicKey(publickeyrecord, keyexportpanel2.getPublicKeyPath(), keyexportpanel2.createPublicKeyExporter(labelprovider.getLabel(), null)))
                    return;
                if(i == 0)
                    continue;
            }
            if(exportPublicKey(((PublicKeyNode)labelprovider).getPublicKey(), keyexportpanel2.getPublicKeyPath(), keyexportpanel2.createPublicKeyExporter(labelprovider.getLabel(), null)) || i != 0)
                return;
        }
    }

    /**
     * Shows the dialog, disposes it once setVisible returns, and reports whether it was cancelled.
     * The caller's loop goes on to export only after a non-cancelled close.
     */
    private boolean showDialog(StandardDialog standarddialog)
    {
        standarddialog.setVisible(true);
        standarddialog.dispose();
        return standarddialog.isCanceled();
    }

    /**
     * Returns true when there is nothing to do or when setCertificate completes. A null exporter
     * is what KeyExportPanel2 returns when its certificate box is unchecked. Returns false when
     * the user refuses to overwrite an existing file at s, or when any exception occurs; the
     * exception is shown through showError first.
     */
    private boolean exportCertificate(CertificateRecord certificaterecord, String s, CertificateExporter certificateexporter)
    {
        if(certificateexporter == null)
            return true;
        try
        {
            File file = new File(s);
            // The existence check uses the typed path s, while the confirmation shows its absolute
            // form, e.g. "out.pem" is presented joined to the working directory.
            if(file.exists() && !confirmOverwrite(file.getAbsolutePath()))
                return false;
            certificateexporter.setCertificate(certificaterecord);
            return true;
        }
        catch(Exception exception)
        {
            showError(exception);
        }
        return false;
    }

    /**
     * Same steps as exportCertificate, for a public key: a null exporter means success, an
     * existing file needs confirmation, and exceptions are reported and turn into false.
     */
    private boolean exportPublicKey(PublicKeyRecord publickeyrecord, String s, PublicKeyExporter publickeyexporter)
    {
        if(publickeyexporter == null)
            return true;
        try
        {
            File file = new File(s);
            if(file.exists() && !confirmOverwrite(file.getAbsolutePath()))
                return false;
            publickeyexporter.setPublicKey(publickeyrecord);
            return true;
        }
        catch(Exception exception)
        {
            showError(exception);
        }
        return false;
    }

    /**
     * Returns the Confirmation result for the given absolute path. A false result makes the export
     * helpers return false without calling the exporter.
     */
    private boolean confirmOverwrite(String s)
    {
        Confirmation confirmation = new Confirmation(context, CONFIRM_TITLE_KEY, CONFIRM_MESSAGE_KEY);
        return confirmation.show(s);
    }

    private void showError(Exception exception)
    {
        // Uses the exception message, or toString() when the message is null, so an exception with
        // no message still shows its class name.
        Notification notification = new Notification(context, ERROR_TITLE_KEY, ERROR_MESSAGE_KEY, 0);
        notification.show(exception.getMessage() != null ? exception.getMessage() : exception.toString());
    }

    private static char[] toKeyChars(String s)
    {
     // Applies an extra XOR with 53 only to single-character input; input of any other length
     // passes to decode unchanged.
     char ac[] = s.toCharArray();
    if(ac.length == 1)
    ac[0] ^= 53;
    return ac;
    }

    // Reverses the XOR obfuscation of the string constants
    private static String decode(char ac[])
      {
        // Works in place: ac1 and ac2 alias the argument, so the caller's array is overwritten.
        // Each char is XORed with one of five keys chosen by index modulo 5, e.g. index 7 gives 7
        // % 5 = 2 and key 59. The result is interned, so equal keys share one String instance.
        int i = 0;
        int j = ac.length;
        char ac1[] = ac;
        for(; j > i; i++)
          {
            char ac2[] = ac1;
            int k = i;
            int key;
            switch(i % 5)
              {
                case 0:
                  key = 81;
                  break;

                case 1:
                  key = 56;
                  break;

                case 2:
                  key = 59;
                  break;

                case 3:
                  key = 19;
                  break;

                default:
                  key = 53;
                  break;
              }
            ac2[k] = (char)(ac2[k] ^ key);
          }

        return (new String(ac1)).intern();
      }

    static 
    {
        // Each key is decoded once, when the class initializes; every assignment is independent of
        // the others.
        NAME_KEY = decode(toKeyChars(""));
        ERROR_MESSAGE_KEY = decode(toKeyChars(""));
        CONFIRM_MESSAGE_KEY = decode(toKeyChars(""));
        ERROR_TITLE_KEY = decode(toKeyChars(""));
        DESCRIPTION_KEY = decode(toKeyChars(""));
        CONFIRM_TITLE_KEY = decode(toKeyChars(""));
    }
}
