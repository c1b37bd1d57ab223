package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.keystore.CertificateImporter;
import com.elrorio.util.keystore.CertificateRecord;
import com.elrorio.util.keystore.PEMCertificateFile;
import com.elrorio.util.keystore.PEMPublicKeyFile;
import com.elrorio.util.keystore.PublicKeyImporter;
import com.elrorio.util.keystore.PublicKeyRecord;
import com.elrorio.util.keystore.PuttyPublicKeyFile;
import com.elrorio.util.keystore.RawCertificateFile;
import com.elrorio.util.keystore.SshPublicKeyFile;
import com.elrorio.util.keystore.X509PublicKeyFile;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * The add button of the key store's certificate tab ({@code KeyStorePanel}), beside its remove,
 * generate and export buttons: a certificate or a public key is read from a chosen file, in the
 * formats that the export writes ({@link KeyExportPanel2}): the first reader that takes the file wins,
 * as the key pair tab's certificate import does; the entry is named by the file and joins the tab
 * unless the name is taken.
 */
final class AddEntryAction extends ContextAction {

    /** The action's name, description and message keys are unknown (empty). */
    private static final String nameKey = "";
    private static final String descriptionKey = "";
    private static final String takenTitleKey = "";
    private static final String takenMessageKey = "";
    private static final String unreadableMessageKey = "";

    private final KeyStorePanel keyStorePanel;

    AddEntryAction(EventContext context, KeyStorePanel keyStorePanel) {
        super(context, nameKey, descriptionKey);
        Assert.notNull(keyStorePanel);
        this.keyStorePanel = keyStorePanel;
    }

    public void actionPerformed(ActionEvent event) {
        JFileChooser chooser = new JFileChooser();
        // Canceling the chooser leaves the tab unchanged.
        if (chooser.showOpenDialog(keyStorePanel) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File file = chooser.getSelectedFile();
        String alias = file.getName();
        // A taken alias stops here, before the file is read at all.
        if (keyStorePanel.containsAlias(alias)) {
            new Notification(context, takenTitleKey, takenMessageKey, JOptionPane.ERROR_MESSAGE).show(alias);
            return;
        }
        try {
            // Certificate readers are tried before public-key readers, so a file that both can
            // read becomes a certificate.
            CertificateRecord certificate = readCertificate(file);
            if (certificate != null) {
                keyStorePanel.addCertificate(new CertificateItem(context, alias, certificate));
                return;
            }
            PublicKeyRecord publicKey = readPublicKey(file);
            // Neither kind could read the file. The IOException carries the message, and
            // ErrorEvent shows it like any other failure.
            if (publicKey == null) {
                throw new IOException(new StringResource(context, unreadableMessageKey).toString());
            }
            keyStorePanel.addPublicKey(new PublicKeyNode(context, alias, publicKey));
        } catch (Throwable t) {
            new ErrorEvent(context, t, true).fire();
        }
    }

    /**
     * PEM is tried before raw. An exception only means this reader doesn't take the file. Null
     * when no reader returns a record.
     */
    private static CertificateRecord readCertificate(File file) {
        CertificateImporter[] importers = {new PEMCertificateFile(file), new RawCertificateFile(file)};
        for (int i = 0; i < importers.length; i++) {
            try {
                CertificateRecord record = importers[i].getCertificate();
                if (record != null) {
                    return record;
                }
            } catch (Exception e) {
                // not this format
            }
        }
        return null;
    }

    /**
     * Tried in the order X.509, PEM, PuTTY, SSH, and the first non-null record wins. Null when
     * none reads it.
     */
    private static PublicKeyRecord readPublicKey(File file) {
        PublicKeyImporter[] importers = {new X509PublicKeyFile(file), new PEMPublicKeyFile(file),
                new PuttyPublicKeyFile(file), new SshPublicKeyFile(file)};
        for (int i = 0; i < importers.length; i++) {
            try {
                PublicKeyRecord record = importers[i].getPublicKey();
                if (record != null) {
                    return record;
                }
            } catch (Exception e) {
                // not this format
            }
        }
        return null;
    }
}
