/*
 * Holds the server's certificates, public keys and key pairs in memory, loaded from their sources
 * at construction, and reaches the PGP keystore through its file on each use. Manager sessions
 * read all four through GetKeystoreMsg and replace them through SetKeystoreMsg, which writes the
 * sources before swapping the in-memory maps. Services and status queries get the current values
 * through the bound events. Every handler that touches the maps is synchronized on this manager,
 * so a reader never sees the maps half-replaced.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.CertificateKeyEvent;
import com.elrorio.inet.CertificateKeyEventHandler;
import com.elrorio.inet.DispatchEvent;
import com.elrorio.inet.MessageHandler3;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.common.KeyPairEvent;
import com.elrorio.inet.mft.common.KeyPairEventHandler;
import com.elrorio.inet.mft.common.KeystoreEventHandler;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.GetKeystoreMsg;
import com.elrorio.inet.mft.management.messages.KeystoreMsg;
import com.elrorio.inet.mft.management.messages.SetKeystoreMsg;
import com.elrorio.pgp.PgpKeystoreFile;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.PublicKeyMap;
import com.elrorio.util.keystore.PublicKeyMapAssembler;
import com.elrorio.util.keystore.files.CertificateMapFile;
import com.elrorio.util.keystore.files.KeyPairMapFile;
import com.elrorio.util.serialization.DataSource;
import org.bouncycastle.openpgp.PGPException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;

/**
 * The server's keystores: trusted certificates, public keys, key pairs and PGP keys, each kept in
 * its own (enciphered) file. It hands them to the services that ask for them and to the managers,
 * and stores what a manager sets.
 */
public class KeystoreManager extends AbstractManagerHandler implements MessageHandler3,
        GetKeystoreMsg.Handler, SetKeystoreMsg.Handler, CertificateKeyEventHandler, KeyPairEventHandler,
        KeystoreEventHandler, StatusEventHandler {

    /**
     * Shared by every session and registered on each one in handle(DispatchEvent), alongside the
     * message bindings.
     */
    private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[]{
            new GetKeystoreMsg.Assembler(), new KeystoreMsg.Assembler(), new SetKeystoreMsg.Assembler()};

    private final CertificateMapFile certificatesFile;
    /**
     * Public keys have no file wrapper; they are read and written as streams through
     * PublicKeyMapAssembler.
     */
    private final DataSource publicKeysSource;
    private final KeyPairMapFile keyPairsFile;
    private final PgpKeystoreFile pgpKeysFile;

    private CertificateMap certificates;
    private PublicKeyMap publicKeys;
    private KeyPairMap keyPairs;

    /**
     * A source that is not available yields an empty map. A source that exists but fails to read
     * aborts construction with the thrown exception.
     */
    public KeystoreManager(EventContext context, DataSource certificatesSource, DataSource publicKeysSource,
                           DataSource keyPairsSource, DataSource pgpKeysSource) throws IOException, PGPException {
        super(context);
        this.certificatesFile = new CertificateMapFile(certificatesSource);
        this.publicKeysSource = publicKeysSource;
        this.keyPairsFile = new KeyPairMapFile(keyPairsSource);
        this.pgpKeysFile = new PgpKeystoreFile(pgpKeysSource);
        certificates = certificatesFile.isAvailable() ? certificatesFile.read() : new CertificateMap();
        publicKeys = publicKeysSource.isAvailable() ? readPublicKeys() : new PublicKeyMap();
        keyPairs = keyPairsFile.isAvailable() ? keyPairsFile.read() : new KeyPairMap();
        context.bind(DispatchEvent.class, this);
        context.bind(CertificateKeyEvent.class, this);
        context.bind(KeyPairEvent.class, this);
        // Two distinct event types share the simple name KeystoreEvent. The common one is answered
        // by onKeystoreEvent with the PGP keystore, and the one in this package by handleStatus
        // with all four keystores.
        context.bind(com.elrorio.inet.mft.common.KeystoreEvent.class, this);
        context.bind(KeystoreEvent.class, this);
    }

    /**
     * Runs once per dispatched session, binding both manager messages and the shared assemblers to
     * it.
     */
    public void handle(DispatchEvent event) {
        Session session = event.getSource();
        session.bind(GetKeystoreMsg.class, this);
        session.bind(SetKeystoreMsg.class, this);
        registerAssemblers(session, assemblers);
    }

    public synchronized void handle(GetKeystoreMsg msg) {
        new KeystoreMsg(msg.getSession(), msg.getId(), certificates, publicKeys, keyPairs, pgpKeysFile.getKeystore()).send();
        msg.setHandled();
    }

    public synchronized void handle(SetKeystoreMsg msg) {
        // The certificate, public-key, key-pair and PGP sources are written in that order before
        // the cached maps change. If any step throws, the remaining writes and the swap are
        // skipped and an error reply goes out in place of the OK.
        try {
            certificatesFile.write(msg.getCertificates());
            OutputStream out = publicKeysSource.getOutputStream();
            try {
                PublicKeyMapAssembler.write(msg.getPublicKeys(), out);
            } finally {
                IOTools.close(out);
            }
            keyPairsFile.write(msg.getKeyPairs());
            pgpKeysFile.setKeystore(msg.getPgpKeys());
            certificates = msg.getCertificates();
            publicKeys = msg.getPublicKeys();
            keyPairs = msg.getKeyPairs();
            sendOk(msg);
        } catch (Exception e) {
            logger.log(Level.WARNING, describeThrowable(e), e);
            sendError(msg, "", e);
        } finally {
            msg.setHandled();
        }
    }

    public synchronized void handle(CertificateKeyEvent event) {
        event.setMaps(certificates, publicKeys);
    }

    /**
     * A name that is not in the key-pair map leaves the event untouched.
     */
    public synchronized void onKeyPairEvent(KeyPairEvent event) {
        if (keyPairs.contains(event.getName())) {
            event.setKeyPairRecord(keyPairs.get(event.getName()));
        }
    }

    public synchronized void onKeystoreEvent(com.elrorio.inet.mft.common.KeystoreEvent event) {
        event.setKeystore(pgpKeysFile.getKeystore());
    }

    public synchronized void handleStatus(KeystoreEvent event) {
        event.setKeystores(certificates, publicKeys, keyPairs, pgpKeysFile.getKeystore());
    }

    /**
     * The stream is closed even when parsing fails.
     */
    private PublicKeyMap readPublicKeys() throws IOException {
        InputStream in = publicKeysSource.getInputStream();
        try {
            return PublicKeyMapAssembler.read(in);
        } finally {
            IOTools.close(in);
        }
    }
}
