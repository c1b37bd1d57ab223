package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BinaryData;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.pgp.PgpKeystore;
import com.elrorio.util.keystore.CertificateMapAssembler;
import com.elrorio.util.keystore.KeyPairMapAssembler;
import com.elrorio.util.keystore.PublicKeyMapAssembler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class KeystoreMsg$Assembler implements ManagerMsgAssembler {
    public int getMessageType() {
        return 14;
    }

    public Class getMessageClass() {
        return KeystoreMsg.class;
    }

    public void store(ManagerMsg message, OutputStream output) throws IOException {
        KeystoreMsg keystore = (KeystoreMsg)message;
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

        keystore.getPgpKeys().store(buffer);
        BinaryData.writeBlock(buffer.toByteArray(), output);
    }

    public ManagerMsg restore(Session session, long id, InputStream input)
            throws IOException {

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
