/*
 * Loads the server's keystore in one GetKeystoreMsg round trip and splits the KeystoreMsg reply
 * into four holders: key pairs, certificates, public keys and the PGP keystore. The reply type is
 * checked before any field is touched, so all four values are replaced together from the same
 * reply. A run that throws leaves the previous four as they were. KeystoreSaveTask takes the same
 * four types to write them back.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.messages.GetKeystoreMsg;
import com.elrorio.inet.mft.management.messages.KeystoreMsg;
import com.elrorio.pgp.PgpKeystore;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.PublicKeyMap;

/**
 * Reads the server's keystore: key pairs, certificates, public keys and PGP keys.
 */
public class KeystoreLoadTask extends ManagementOperation {

    /**
     * Each of the four getters returns null until the first successful run.
     */
    private KeyPairMap keyPairMap;
    private CertificateMap certificateMap;
    private PublicKeyMap publicKeyMap;
    private PgpKeystore pgpKeystore;

    public KeystoreLoadTask(EventContext eventContext) {
        super(eventContext);
    }

    @Override
    protected void execute() throws Exception {
        ManagerMsg reply = request(GetKeystoreMsg.createOutgoing(getSession()));
        if (!(reply instanceof KeystoreMsg)) {
            throw new ManagerException(String.valueOf(reply));
        }
        KeystoreMsg msg = (KeystoreMsg) reply;
        keyPairMap = msg.getKeyPairs();
        certificateMap = msg.getCertificates();
        publicKeyMap = msg.getPublicKeys();
        pgpKeystore = msg.getPgpKeys();
    }

    public KeyPairMap getKeyPairMap() {
        return keyPairMap;
    }

    public CertificateMap getCertificateMap() {
        return certificateMap;
    }

    public PublicKeyMap getPublicKeyMap() {
        return publicKeyMap;
    }

    public PgpKeystore getPgpKeystore() {
        return pgpKeystore;
    }

}
