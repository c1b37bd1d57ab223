/*
 * Carries a certificate map, a public key map, a key pair map and a PgpKeystore in one manager
 * message. The nested Assembler serializes each part into a shared buffer and writes each part as
 * its own block. restore reads all four blocks before it parses any of them, and each part is
 * parsed from its own byte stream. Outgoing messages take an id from GetIdRequest, while restore
 * passes in an id it already has. accept hands the message to the nested Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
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

public class SetKeystoreMsg extends ManagerMsg {

	private final CertificateMap certificates;
	private final PublicKeyMap publicKeys;
	private final KeyPairMap keyPairs;
	private final PgpKeystore pgpKeys;
	/**
	 * getName returns the first entry, and getParametersString uses the second as the prefix for
	 * the id.
	 */
	private static final String[] names = new String[] {
           decodeString(xorChars("")),
           decodeString(xorChars(""))
    };

	/**
	 * Fires a GetIdRequest for a new id, then builds the message from the four parts as given.
	 */
	public static SetKeystoreMsg createOutgoing(Session session, CertificateMap certificates, PublicKeyMap publicKeys, KeyPairMap keyPairs, PgpKeystore pgpKeys) {
		long id = new GetIdRequest(session).fire().getId();
		return new SetKeystoreMsg(session, id, certificates, publicKeys, keyPairs, pgpKeys);
	}

	public SetKeystoreMsg(Session session, long id, CertificateMap certificates, PublicKeyMap publicKeys, KeyPairMap keyPairs, PgpKeystore pgpKeys) {
		super(session, id);

		// Each of the four parts goes through Assert.notNull before it is stored.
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
		return names[0];
	}

	@Override
	public String getParametersString() {
		// With id 15 the result is the second label followed by 15.
		return names[1] + id;
	}

	@Override
	protected void accept(EventHandler handler) {
		((SetKeystoreMsg.Handler) handler).handle(this);
	}

    /**
     * Only a one-character input is changed here, by the same value that decodeString's default
     * branch uses.
     */
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 92);
        }
        return chars;
    }
    private static String decodeString(char[] s) {
        char[] chars = s;
        // The XOR value repeats every five characters, chosen by i % keyLen; for example index 3
        // uses case 3 and index 8 uses case 3 again. The array is changed in place.
        for (int i = 0, keyLen = 5, l = chars.length; i < l; i++) {
            switch (i % keyLen) {
                case 0:
                    chars[i] = (char)(chars[i] ^ 26);
                    break;
                case 1:
                    chars[i] = (char)(chars[i] ^ 124);
                    break;
                case 2:
                    chars[i] = (char)(chars[i] ^ 103);
                    break;
                case 3:
                    chars[i] = (char)(chars[i] ^ 100);
                    break;
                default: {
                    chars[i] = (char) (chars[i] ^ 92);
                }
            }
        }
        return new String(chars).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {

    	public int getMessageType() {
    		return 15;
    	}

    	public Class getMessageClass() {
    		return SetKeystoreMsg.class;
    	}

    	/**
    	 * Writes in the order certificates, public keys, key pairs, PGP keys; restore assigns the
    	 * blocks by position, so swapping two writes would hand one part's bytes to another part's
    	 * parser.
    	 */
    	public void store(ManagerMsg m, OutputStream out) throws IOException {
    		SetKeystoreMsg msg = (SetKeystoreMsg) m;
    		CertificateMap certificates = msg.getCertificates();
    		PublicKeyMap publicKeys = msg.getPublicKeys();
    		KeyPairMap keyPairs = msg.getKeyPairs();
    		PgpKeystore pgpKeys = msg.getPgpKeys();
    		// One buffer is reused for all four parts.
    		ByteArrayOutputStream buf = new ByteArrayOutputStream();

    		CertificateMapAssembler.write(certificates, buf);
    		BinaryData.writeBlock(buf.toByteArray(), out);
    		// Without this reset the next block would also contain the certificate bytes.
    		buf.reset();

    		PublicKeyMapAssembler.write(publicKeys, buf);
    		BinaryData.writeBlock(buf.toByteArray(), out);
    		buf.reset();

    		KeyPairMapAssembler.write(keyPairs, buf);
    		BinaryData.writeBlock(buf.toByteArray(), out);
    		buf.reset();

    		// No reset follows because the buffer is not used again.
    		pgpKeys.store(buf);
    		BinaryData.writeBlock(buf.toByteArray(), out);
    	}

    	public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
    		// All four blocks are read first, and each parser then works on its own
    		// ByteArrayInputStream, so a parser that reads less or more of its data cannot consume
    		// bytes from the next part.
    		byte[] certificateData = BinaryData.readBlock(in);
    		byte[] publicKeyData = BinaryData.readBlock(in);
    		byte[] keyPairData = BinaryData.readBlock(in);
    		byte[] pgpKeyData = BinaryData.readBlock(in);

    		CertificateMap certificates = CertificateMapAssembler.read(new ByteArrayInputStream(certificateData));
    		PublicKeyMap publicKeys = PublicKeyMapAssembler.read(new ByteArrayInputStream(publicKeyData));
    		KeyPairMap keyPairs = KeyPairMapAssembler.read(new ByteArrayInputStream(keyPairData));
    		// The PGP part is parsed by PgpKeystore.load, the counterpart of the store call used
    		// in the write step.
    		PgpKeystore pgpKeys = PgpKeystore.load(new ByteArrayInputStream(pgpKeyData));

    		return new SetKeystoreMsg(session, id, certificates, publicKeys, keyPairs, pgpKeys);
    	}
    }

	/**
	 * accept casts to this interface, so handlers of this message must implement it.
	 */
	public interface Handler extends EventHandler {
		void handle(SetKeystoreMsg msg);
	}
}
