/*
 * Carries four key stores as one manager message that accept passes to a KeystoreMsg.Handler: a
 * certificate map, a public-key map, a key-pair map and a PGP keystore. The nested Assembler
 * serializes each store into a reusable in-memory buffer and writes each result as its own block.
 * restore reads the four blocks back in that same order and rebuilds the message from them. The
 * message name and parameter text come from a static label table, built once when the class is
 * initialized.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.pgp.PgpKeystore;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.PublicKeyMap;
import com.elrorio.inet.BinaryData;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.keystore.CertificateMapAssembler;
import com.elrorio.util.keystore.KeyPairMapAssembler;
import com.elrorio.util.keystore.PublicKeyMapAssembler;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class KeystoreMsg extends ManagerMsg {
    private final CertificateMap certificates;
    private final PublicKeyMap publicKeys;
    private final KeyPairMap keyPairs;
    private final PgpKeystore pgpKeys;

    public KeystoreMsg(
            Session session,
            long id,
            CertificateMap certificates,
            PublicKeyMap publicKeys,
            KeyPairMap keyPairs,
            PgpKeystore pgpKeys) {
        // Each of the four stores is passed to Assert.notNull before it is kept, and the getters
        // return these same fields.
        super(session, id);
        Assert.notNull(certificates);
        this.certificates = certificates;
        Assert.notNull(publicKeys);
        this.publicKeys = publicKeys;
        Assert.notNull(keyPairs);
        this.keyPairs = keyPairs;
        Assert.notNull(pgpKeys);
        this.pgpKeys = pgpKeys;
    }

    public CertificateMap getCertificates() {
        return certificates;
    }

    public PublicKeyMap getPublicKeys() {
        return publicKeys;
    }

    public KeyPairMap getKeyPairs() {
        return keyPairs;
    }

    public PgpKeystore getPgpKeys() {
        return pgpKeys;
    }

    @Override
    public String getName() {
        return labels[0];
    }

    @Override
    public String getParametersString() {
        // The parameter text is label 1 followed by the message id.
        return new StringBuilder()
                .append(labels[1]).append(id)
                .toString();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((KeystoreMsg.Handler)handler).handle(this);
    }

    /**
     * Built during static initialization; getName reads index 0 and getParametersString reads
     * index 1, so reordering entries changes both outputs.
     */
    private static final String[] labels = {
            xorDecode(toCharBuffer("")),
            xorDecode(toCharBuffer(""))
    };

    /**
     * Only a one-character argument has its character XORed with 100 here; empty or longer strings
     * pass through unchanged into xorDecode, which edits this same array in place.
     */
    private static char[] toCharBuffer(String arg) {
        char[] buffer = arg.toCharArray();
        if (buffer.length == 1) {
            buffer[0] ^= 100;
        }
        return buffer;
    }

    /**
     * Each character is XORed with a key picked by its index mod 5 from the cycle 119, 115, 38,
     * 10, 100, so indexes 0 and 5 both use 119; the result is interned.
     */
    private static String xorDecode(char[] buffer) {
        for (int i = 0, buffer_length = buffer.length; i<buffer_length; i++) {
            char magicChar;
            switch (i % 5) {
            case 0 : magicChar = 119; break;
            case 1 : magicChar = 115; break;
            case 2 : magicChar = 38; break;
            case 3 : magicChar = 10; break;
            default : magicChar = 100; break;
            }
            buffer[i] ^= magicChar;
        }
        return new String(buffer).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {
        public int getMessageType() {
            // Fixed type number 14, reported together with getMessageClass.
            return 14;
        }

        public Class getMessageClass() {
            return KeystoreMsg.class;
        }

        public void store(ManagerMsg message, OutputStream output) throws IOException {
            KeystoreMsg keystore = (KeystoreMsg)message;
            // One buffer serves all four sections; the reset after each block keeps the next block
            // to its own bytes, since without it the public-key block would also repeat the
            // certificate bytes.
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();

            CertificateMapAssembler.write(keystore.getCertificates(), buffer);
            BinaryData.writeBlock(buffer.toByteArray(), output);
            buffer.reset();

            PublicKeyMapAssembler.write(keystore.getPublicKeys(), buffer);
            BinaryData.writeBlock(buffer.toByteArray(), output);
            buffer.reset();

            KeyPairMapAssembler.write(keystore.getKeyPairs(), buffer);
            BinaryData.writeBlock(buffer.toByteArray(), output);
            buffer.reset();

            // The PGP keystore is written last, so no reset follows the final block.
            keystore.getPgpKeys().store(buffer);
            BinaryData.writeBlock(buffer.toByteArray(), output);
        }

        public ManagerMsg restore(Session session, long id, InputStream input)
                throws IOException {

            // The blocks are read in exactly the order store writes them. Each block is read whole
            // before it is parsed from its own ByteArrayInputStream, so one section's parser
            // cannot consume bytes of the next section.
            byte[] certificatesData = BinaryData.readBlock(input);
            byte[] publicData = BinaryData.readBlock(input);
            byte[] keyPairsData = BinaryData.readBlock(input);
            byte[] pgpKeysData = BinaryData.readBlock(input);

            return new KeystoreMsg(
                    session,
                    id,
                    CertificateMapAssembler.read(new ByteArrayInputStream(certificatesData)),
                    PublicKeyMapAssembler.read(new ByteArrayInputStream(publicData)),
                    KeyPairMapAssembler.read(new ByteArrayInputStream(keyPairsData)),
                    PgpKeystore.load(new ByteArrayInputStream(pgpKeysData)));
        }
    }

    /**
     * Implemented by receivers of this message; accept calls handle with the message itself.
     */
    public interface Handler extends EventHandler {
        void handle(KeystoreMsg msg);
    }
}
