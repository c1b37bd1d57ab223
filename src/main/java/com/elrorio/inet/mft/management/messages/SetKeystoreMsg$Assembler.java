package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BinaryData;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.pgp.PgpKeystore;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.CertificateMapAssembler;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.KeyPairMapAssembler;
import com.elrorio.util.keystore.PublicKeyMap;
import com.elrorio.util.keystore.PublicKeyMapAssembler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetKeystoreMsg$Assembler implements ManagerMsgAssembler {

	public int getMessageType() {
		return 15;
	}

	public Class getMessageClass() {
		return SetKeystoreMsg.class;
	}

	public void store(ManagerMsg m, OutputStream out) throws IOException {
		SetKeystoreMsg msg = (SetKeystoreMsg) m;
		CertificateMap certificates = msg.getCertificates();
		PublicKeyMap publicKeys = msg.getPublicKeys();
		KeyPairMap keyPairs = msg.getKeyPairs();
		PgpKeystore pgpKeys = msg.getPgpKeys();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();

		CertificateMapAssembler.write(certificates, buf);
		BinaryData.writeBlock(buf.toByteArray(), out);
		buf.reset();

		PublicKeyMapAssembler.write(publicKeys, buf);
		BinaryData.writeBlock(buf.toByteArray(), out);
		buf.reset();

		KeyPairMapAssembler.write(keyPairs, buf);
		BinaryData.writeBlock(buf.toByteArray(), out);
		buf.reset();

		pgpKeys.store(buf);
		BinaryData.writeBlock(buf.toByteArray(), out);
	}

	public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
		byte[] certificateData = BinaryData.readBlock(in);
		byte[] publicKeyData = BinaryData.readBlock(in);
		byte[] keyPairData = BinaryData.readBlock(in);
		byte[] pgpKeyData = BinaryData.readBlock(in);

		CertificateMap certificates = CertificateMapAssembler.read(new ByteArrayInputStream(certificateData));
		PublicKeyMap publicKeys = PublicKeyMapAssembler.read(new ByteArrayInputStream(publicKeyData));
		KeyPairMap keyPairs = KeyPairMapAssembler.read(new ByteArrayInputStream(keyPairData));
		PgpKeystore pgpKeys = PgpKeystore.load(new ByteArrayInputStream(pgpKeyData));

		return new SetKeystoreMsg(session, id, certificates, publicKeys, keyPairs, pgpKeys);
	}
}
