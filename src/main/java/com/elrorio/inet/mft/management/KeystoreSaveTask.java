/*
 * Writes the four keystore parts to the server in one SetKeystoreMsg and requires an OkMsg reply.
 * The constructor does no null checks, so each part goes out exactly as given.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.management.messages.SetKeystoreMsg;
import com.elrorio.pgp.PgpKeystore;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.PublicKeyMap;

/**
 * Stores the keystore on the server.
 */
public class KeystoreSaveTask extends ManagementOperation {

    private final CertificateMap certificateMap;
    private final PublicKeyMap publicKeyMap;
    private final KeyPairMap keyPairMap;
    private final PgpKeystore pgpKeystore;

    public KeystoreSaveTask(EventContext eventContext, CertificateMap certificateMap, PublicKeyMap publicKeyMap,
                            KeyPairMap keyPairMap, PgpKeystore pgpKeystore) {
        super(eventContext);
        // The constructor takes certificates, public keys, key pairs and then PGP keys, and the
        // message keeps that order. KeystoreLoadTask lists key pairs first, so match arguments by
        // type, not by position.
        this.certificateMap = certificateMap;
        this.publicKeyMap = publicKeyMap;
        this.keyPairMap = keyPairMap;
        this.pgpKeystore = pgpKeystore;
    }

    @Override
    protected void execute() throws Exception {
        requestOk(SetKeystoreMsg.createOutgoing(getSession(), certificateMap, publicKeyMap, keyPairMap, pgpKeystore));
    }

}
