/*
 * Dialog that wraps a KeystoreTabsPanel built from the given certificate, public key, key pair and
 * PGP stores and names, and afterwards hands those stores back through getters that read them from
 * that panel.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.pgp.PgpKeystore;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.PublicKeyMap;

/**
 * Edits the server's keystore (a {@link KeystoreTabsPanel} in a dialog) and gives what was edited.
 */
final class SaveDialog extends StandardDialog {

    public SaveDialog(EventContext context, CertificateMap certificateMap, PublicKeyMap publicKeyMap,
                      KeyPairMap keyPairMap, PgpKeystore pgpKeystore, String[] names) {
        // No owner window and an empty title string are passed; the panel becomes the dialog's
        // content.
        super(null, "", new KeystoreTabsPanel(context, certificateMap, publicKeyMap, keyPairMap, pgpKeystore, names),
                context);
    }

    public CertificateMap getCertificateMap() {
        // content is the panel given to the super constructor, so this cast holds for every
        // getter.
        return ((KeystoreTabsPanel) content).getCertificateMap();
    }

    public PublicKeyMap getPublicKeyMap() {
        return ((KeystoreTabsPanel) content).getPublicKeyMap();
    }

    public KeyPairMap getKeyPairMap() {
        return ((KeystoreTabsPanel) content).getKeyPairMap();
    }

    public PgpKeystore getPgpKeystore() {
        return ((KeystoreTabsPanel) content).getPgpKeystore();
    }
}
