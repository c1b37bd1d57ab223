/*
 * Attaches a certificate chain read from files to the key pair selected in a KeyPairListPanel.
 * When triggered, it shows a CertificateChainFilePanel in a modal dialog and collects the
 * importers the panel offers. The first chain any importer returns is used, but only if its leaf
 * certificate carries the selected record's public key. Any failure is reported, and the dialog
 * comes back until the import succeeds or the user cancels.
 */
package com.elrorio.inet.mft.management.client.gui.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.keystore.CertificateChainImporter;
import com.elrorio.util.keystore.KeyPairRecord;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.security.cert.Certificate;

final class ImportCertificateAction extends ContextAction {
    private static final String importFromFileMessage;
    private static final String actionDescription;
    private static final String dialogTitle;
    private static final String errorDialogTitle;
    private static final String previewFilesMessage;
    private static final String previewFileIsEmptyMessage;
    private static final String storeMismatchMessage;
    /**
     * The list panel whose selected entry receives the chain. It is required non-null at
     * construction.
     */
    private final KeyPairListPanel panel;

    public ImportCertificateAction(EventContext context, KeyPairListPanel panel) {
        super(context, importFromFileMessage, actionDescription);
        Assert.notNull(panel);
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent event) {
        CertificateNode node = panel.getSelectedEntry();
        // With nothing selected, or a non-certificate tree node selected, the action does nothing.
        if (null == node) {
            return;
        }
        CertificateChainFilePanel chainPanel = new CertificateChainFilePanel(context);
        StandardDialog dialog = new StandardDialog(null, new StringResource(context, dialogTitle).toString(), chainPanel, context);
        // Loops so that a failed import reopens the same dialog and panel, keeping what the user
        // entered. Only cancel or a successful setCertificates ends it.
        while (true) {
            if (showDialog(dialog)) {
                return;
            }
            try {
                Certificate[] chain = fetchCertificateChain(chainPanel.getImporters(), node.getKeyPairRecord());
                node.setCertificates(chain);
                break;
            } catch (Throwable error) {
                showError(error);
            }
        }
    }

    /**
     * Shows the dialog, which is modal since the code reads its result right after setVisible
     * returns, then disposes it. Returns true when the user cancelled.
     */
    private boolean showDialog(StandardDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    private Certificate[] fetchCertificateChain(CertificateChainImporter[] importers, KeyPairRecord record) throws IOException {
        int i = 0;
        Certificate[] chain = null;
        // the first importer that yields a chain wins; failing importers are skipped
        while ((i < importers.length) && (chain == null)) {
            try {
                chain = importers[i].getCertificateChain();
            } catch (IOException error) {
            }
            i++;
            if (KeyPairListPanel.breakFlag != 0) {
                break;
            }
        }
        if (chain == null) {
            throw new IOException(new StringResource(context, previewFileIsEmptyMessage).toString());
        } else if (!record.getPublic().equals(chain[0].getPublicKey())) {
            throw new IOException(new StringResource(context, storeMismatchMessage).toString());
        }
        return chain;
    }

    private void showError(Throwable error) {
        // Falls back to toString() when the error has no message, so errors such as
        // NullPointerException still show their class name.
        new Notification(context, errorDialogTitle, previewFilesMessage, 0).show(
            (null != error.getMessage()) ? error.getMessage() : error.toString());
    }

    // Decodes an obfuscated string constant.
    private static String decodeString(char[] chars) {
        // Each char is XORed with a key picked by its index modulo 5, in place, and the result is
        // interned.
        for (int i = 0; i < chars.length; i++) {
            int position = i % 5;
            char key;
            if (position == 0) {
                key = '\'';
            } else if (position == 1) {
                key = '*';
            } else if (position == 2) {
                key = '<';
            } else if (position == 3) {
                key = '.';
            } else {
                key = 'p';
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Only single-char inputs are pre-XORed, with 0x70; longer strings are returned as plain char
     * arrays.
     */
    private static char[] toCharBuffer(String value) {
        if (value.toCharArray().length == 1) {
            char[] aValue = value.toCharArray();
            aValue[0] = (char) (aValue[0] ^ 0x70);
            return aValue;
        } else {
            return value.toCharArray();
        }
    }

    static {
        // These values are assigned in the static initializer. The constructor passes
        // importFromFileMessage and actionDescription to super, so they must be set before any
        // instance is created, which class initialization ensures.
        actionDescription = ImportCertificateAction
            .decodeString(toCharBuffer(""));
        dialogTitle = ImportCertificateAction
            .decodeString(toCharBuffer(""));
        errorDialogTitle = ImportCertificateAction
            .decodeString(toCharBuffer(""));
        previewFileIsEmptyMessage = ImportCertificateAction
            .decodeString(toCharBuffer(""));
        importFromFileMessage = ImportCertificateAction
            .decodeString(toCharBuffer(""));
        storeMismatchMessage = ImportCertificateAction
            .decodeString(toCharBuffer(""));
        previewFilesMessage = ImportCertificateAction
            .decodeString(toCharBuffer(""));
    }
}
