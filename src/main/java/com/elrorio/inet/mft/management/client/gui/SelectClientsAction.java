/*
 * Edits and saves keystore settings through a SaveDialog, with a keyboard accelerator. It loads
 * the settings and client options and fills the dialog with certificate, public key, key pair and
 * PGP keystore data plus the names of the client's domain views. It then copies the dialog's
 * results back into the settings and saves them. A warning notification appears before saving when
 * the client options are not secure. Errors become error events.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ClientComponents;
import com.elrorio.inet.mft.management.client.ManagementClient;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

final class SelectClientsAction extends ContextAction {

    private static final String name = decodeChars(toCharBuffer(""));
    private static final String description;

    private static final String title = decodeChars(toCharBuffer(""));
    private static final String message;


    private final ManagementClient clientSource;

    static {
        message = decodeChars(toCharBuffer(""));
        description = decodeChars(toCharBuffer(""));
    }

    public SelectClientsAction(EventContext context, ManagementClient clientSource) {
        super(context, name, description);
        setAccelerator('M', 10);
        Assert.notNull(clientSource);
        this.clientSource = clientSource;
    }

    public void actionPerformed(ActionEvent event) {
        try {
            KeystoreSettings settings = KeystoreSettings.load(context);
            ClientOptions clientOptions = ClientOptions.load(context);
            SaveDialog saveDialog = new SaveDialog(context,
                    settings.getCertificateMap(),
                    settings.getPublicKeyMap(),
                    settings.getKeyPairMap(),
                    settings.getPgpKeystore(),
                    getClientNames());
            // The dialog is shown again after a failed save.
            while(!showDialog(saveDialog)) {
                // showDialog returns the cancel flag, so this body runs only after the user
                // confirms. Cancelling ends the loop without saving, and a successful save leaves
                // through the break.
                try {
                    settings.setCertificateMap(saveDialog.getCertificateMap());
                    settings.setPublicKeyMap(saveDialog.getPublicKeyMap());
                    settings.setKeyPairMap(saveDialog.getKeyPairMap());
                    settings.setPgpKeystore(saveDialog.getPgpKeystore());
                    // The warning does not stop the save; saving continues after it is shown.
                    if (!clientOptions.isSecure()) {
                        showWarning();
                    }
                    settings.save();
                    break;
                } catch (Throwable e) {
                    // Settings may already hold some of the dialog's values when a later setter or
                    // the save throws.
                    new ErrorEvent(context, e, true).fire();
                }
            }
        } catch (Throwable e) {
            // Covers failures loading settings or options or building the dialog; nothing is saved
            // in that case.
            new ErrorEvent(context, e, true).fire();
        }
    }

    /**
     * Allocates one slot per domain view and fills slots by index from each view's getName.
     */
    private String[] getClientNames() {
        boolean runtimeException = DomainsFrame.loopGuard;
        ClientComponents[] components = clientSource.getDomainViews();
        String[] names = new String[components.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = components[i].getName();
            if (runtimeException) {
                break;
            }
        }
        return names;
    }

    /**
     * Disposes the dialog right after setVisible; true means the user cancelled.
     */
    private boolean showDialog(SaveDialog saveDialog) {
        saveDialog.setVisible(true);
        saveDialog.dispose();
        return saveDialog.isCanceled();
    }

    private void showWarning() {
        new Notification(context, title, message, 2).show();
    }

    /**
     * Turns the text into a char array, and XORs a one-character input with a constant before
     * decodeChars runs.
     */
    private static char[] toCharBuffer(String encoded) {
        char[] array = encoded.toCharArray();
        if (array.length == 1) {array[0] ^= 'V';}
        return array;
    }

    // Decodes an obfuscated string constant.
    private static String decodeChars(char[] array) {
        // XORs each char in place with a five-entry key, cycled by index modulo 5, then interns
        // the result.
        for (int i = 0, l = array.length; l > i; i++) {
            array[i] = (char) (array[i] ^ (new int[] {68, 29, 13, 3, 86})[i % 5]);
        }
        return new String(array).intern();
    }
}
