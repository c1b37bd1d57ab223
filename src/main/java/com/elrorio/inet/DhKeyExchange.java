/*
 * Runs one Diffie-Hellman key agreement over the transport, as either client or server, and
 * returns the shared secret, the exchange hash and the digest used. The constructor creates the
 * digest and registers the two message types the exchange sends. In both roles the steps are:
 * generate a fresh key pair, swap public values in one init/reply round trip, compute the shared
 * secret, then hash the session context. The client checks the server's host key and, if asked,
 * the signature. The server signs the hash and sends it. The steps pass their results through
 * instance fields, so each later step depends on the earlier ones having run, and both entry
 * points are synchronized so only one exchange runs on an instance at a time.
 */
package com.elrorio.inet;

import com.elrorio.util.event.Event;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;

import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;

public class DhKeyExchange extends AbstractKeyExchange {
	/**
	 * If the digest algorithm is unavailable, the failure is rethrown as KeyExchangeException
	 * before any message type is registered.
	 */
	public DhKeyExchange(TransportParameters config) throws KeyExchangeException {
		super(KEX_NAME, config);
		try {
			digest = MessageDigest.getInstance(DIGEST_ALGORITHM);
		} catch (Exception e) {
			throw new KeyExchangeException(e);
		}
		registerMessages();
	}

	/**
	 * Ties id 30 to the init message and id 31 to the reply message.
	 */
	private void registerMessages() {
		transport.register(30, DhInitMessage.class);
		transport.register(31, DhReplyMessage.class);
	}

	@Override
	public synchronized KeyExchangeResult clientExchange(boolean verifyHostName, KeyOperations keyOperations) throws IOException {
		int counter = AbstractKeyExchange.counter;
		generateKeyPair();
		// The client's public value e, which is g^x mod p, is kept in ownValue so the hash writes
		// it before the server's value.
		ownValue = ((DHPublicKey) keyPair.getPublic()).getY();
		DhInitMessage initMessage = new DhInitMessage(ownValue);
		transport.send(initMessage);
		TypedPacket replyPacket = transport.receive();
		// Anything other than a reply is rejected before the cast, so an unexpected packet ends
		// the exchange with KeyExchangeException and its type id instead of a ClassCastException.
		requireServerReply(replyPacket);
		DhReplyMessage replyMessage = (DhReplyMessage) replyPacket;
		peerValue = replyMessage.getF();
		// computeSharedSecret checks the server's value f for range before using it.
		computeSharedSecret(peerValue);
		serverHostKey = replyMessage.getServerHostKey();
		verifyHostKey();
		computeExchangeHash();
		if (verifyHostName) {
			// The signature is checked against the exchange hash and the decoded host key only
			// when verifyHostName is true; verifyHostKey above runs either way.
			keyOperations.verify(keyOperations.parseSignature(replyMessage.getSignature()), exchangeHash, keyOperations.decodeHostKey(serverHostKey));
		}
		KeyExchangeResult result = new KeyExchangeResult(sharedSecret, exchangeHash, digest);
		if (Event.counter != 0) {
			counter++;
			AbstractKeyExchange.counter = counter;
		}
		return result;
	}

	/**
	 * Passes the peer's address and the encoded host key to the transport's verifier; a false
	 * answer ends the exchange with HostKeyMismatchException.
	 */
	private void verifyHostKey() throws WrappedIOException {
		if (!transport.getHostKeyVerifier().verify(transport.getSocket().getInetAddress(), serverHostKey)) {
			throw new HostKeyMismatchException(strings[1]);
		}
	}

	@Override
	public synchronized KeyExchangeResult serverExchange(KeyPair hostKeyPair, KeyOperations keyOperations) throws IOException {
		int counter = AbstractKeyExchange.counter;
		generateKeyPair();
		// The field names follow the client's view, so on the server peerValue holds the server's
		// own f and ownValue holds the client's e. The hash therefore writes e before f in both
		// roles, and both sides hash the same bytes.
		peerValue = ((DHPublicKey) keyPair.getPublic()).getY();
		TypedPacket initPacket = transport.receive();
		requireClientInit(initPacket);
		DhInitMessage initMessage = (DhInitMessage) initPacket;
		ownValue = initMessage.getE();
		computeSharedSecret(ownValue);
		// The host key must be encoded before computeExchangeHash, which writes it into the hashed
		// data.
		serverHostKey = keyOperations.encodeHostKey(hostKeyPair.getPublic());
		computeExchangeHash();
		// The hash is signed with the host private key; the reply carries the encoded host key, f
		// and this signature.
		byte[] signature = keyOperations.sign(exchangeHash, hostKeyPair.getPrivate());
		DhReplyMessage replyMessage = new DhReplyMessage(serverHostKey, peerValue, signature);
		transport.send(replyMessage);
		KeyExchangeResult result = new KeyExchangeResult(sharedSecret, exchangeHash, digest);
		if (counter != 0) {
			Event.counter++;
		}
		return result;
	}

	private void generateKeyPair() throws KeyExchangeException {
		int counter = AbstractKeyExchange.counter;
		try {
			// The system property named by strings[3] can pick a security provider; a null or
			// blank value falls back to the default provider lookup.
			String provider = System.getProperties().getProperty(strings[3]);
			KeyPairGenerator keyPairGen;
			if (provider != null && provider.trim().length() != 0) {
				keyPairGen = KeyPairGenerator.getInstance(KEY_ALGORITHM, provider);
			} else {
				keyPairGen = KeyPairGenerator.getInstance(KEY_ALGORITHM);
			}
			// DH_PARAMS fixes the group: PRIME as modulus and 2 as generator.
			keyPairGen.initialize(DH_PARAMS);
			// regenerate until the public value lies strictly between 1 and the prime
			BigInteger publicValue;
			do {
				keyPair = keyPairGen.genKeyPair();
				publicValue = ((DHPublicKey) keyPair.getPublic()).getY();
			} while ((publicValue.compareTo(BigInteger.ONE) <= 0 || publicValue.compareTo(PRIME) >= 0) && counter == 0);
		} catch (Exception e) {
			throw new KeyExchangeException(e);
		}
	}

	private void requireServerReply(TypedPacket packet) throws KeyExchangeException {
		if (!(packet instanceof DhReplyMessage)) {
			throw new KeyExchangeException(strings[0] + packet.getTypeId());
		}
	}

	private void requireClientInit(TypedPacket packet) throws KeyExchangeException {
		if (!(packet instanceof DhInitMessage)) {
			throw new KeyExchangeException(strings[0] + packet.getTypeId());
		}
	}

	/**
	 * Rejects a missing value or one outside 1 < y < p-1, then raises the peer's value to this
	 * side's private exponent mod PRIME. For example, with p = 23, x = 6 and a peer value of 5,
	 * the secret is 5^6 mod 23 = 8, while 1 or 22 would be refused. The result is stored in
	 * length-prefixed multiple-precision form via LengthPrefixedIO.writeMpInt.
	 */
	private void computeSharedSecret(BigInteger peerValue) throws KeyExchangeException {
		if (peerValue == null || peerValue.compareTo(BigInteger.ONE) <= 0 || peerValue.compareTo(PRIME.subtract(BigInteger.ONE)) >= 0) {
			throw new KeyExchangeException("DH public value out of range");
		}
		BigInteger privateValue = ((DHPrivateKey) keyPair.getPrivate()).getX();
		BigInteger sharedSecretValue = peerValue.modPow(privateValue, PRIME);
		ByteArrayOutputStream sharedSecretOut = new ByteArrayOutputStream();
		try {
			LengthPrefixedIO.writeMpInt(sharedSecretValue, sharedSecretOut);
			sharedSecret = sharedSecretOut.toByteArray();
		} catch (IOException e) {
			throw new KeyExchangeException(e);
		}
	}

	/**
	 * Hashes, in this order: client version, server version, client algorithm list, server
	 * algorithm list, host key, e, f and the already encoded shared secret. Both sides must use
	 * the same order and bytes, or the hashes differ and the signature check fails.
	 */
	private void computeExchangeHash() throws KeyExchangeException {
		ByteArrayOutputStream exchangeHashOut = new ByteArrayOutputStream();
		AlgorithmNegotiation negotiation = transport.getNegotiation();
		try {
			// strings[2] names the charset used to turn both version strings into bytes.
			byte[] clientVersion = transport.getClientVersion().toString().getBytes(strings[2]);
			byte[] serverVersion = transport.getServerVersion().toString().getBytes(strings[2]);
			BinaryData.writeBlockChecked(clientVersion, exchangeHashOut);
			BinaryData.writeBlockChecked(serverVersion, exchangeHashOut);
			BinaryData.writeBlockChecked(serializeForHash(negotiation.getClientAlgorithms()), exchangeHashOut);
			BinaryData.writeBlockChecked(serializeForHash(negotiation.getServerAlgorithms()), exchangeHashOut);
			BinaryData.writeBlockChecked(serverHostKey, exchangeHashOut);
			LengthPrefixedIO.writeMpInt(ownValue, exchangeHashOut);
			LengthPrefixedIO.writeMpInt(peerValue, exchangeHashOut);
			exchangeHashOut.write(sharedSecret);
			// Resetting clears any partial input left in the shared digest before the one-shot
			// digest call.
			digest.reset();
			exchangeHash = digest.digest(exchangeHashOut.toByteArray());
		} catch (IOException e) {
			throw new KeyExchangeException(e);
		}
	}


	/**
	 * Captures what a negotiation part writes to a stream, so it can be hashed as one
	 * length-checked block.
	 */
	private byte[] serializeForHash(ProtocolWritable part) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		part.writeTo(buffer);
		return buffer.toByteArray();
	}

	public static final String KEX_NAME = xorDecode(toXorChars(""));
	static final String KEY_ALGORITHM = xorDecode(toXorChars(""));
	private static final String DIGEST_ALGORITHM = xorDecode(toXorChars(""));
	static final BigInteger GENERATOR = BigInteger.valueOf(2);
	/**
	 * The modulus is parsed from a hexadecimal string.
	 */
	static final BigInteger PRIME = new BigInteger(xorDecode(toXorChars("")), 16);
	private static final DHParameterSpec DH_PARAMS = new DHParameterSpec(DhKeyExchange.PRIME, DhKeyExchange.GENERATOR);

	/**
	 * Each exchange replaces this key pair, so every run uses a fresh private exponent.
	 */
	private KeyPair keyPair = null;
	private BigInteger ownValue = null;
	private BigInteger peerValue = null;

	private byte[] serverHostKey = null;
	private final MessageDigest digest;

	/**
	 * The last exchange's outputs, also passed into KeyExchangeResult.
	 */
	protected byte[] sharedSecret = null;
	protected byte[] exchangeHash = null;

	/**
	 * Message texts used above: 0 is the prefix for an unexpected packet, 1 is the host-key
	 * mismatch message, 2 is the charset for version strings, and 3 is the provider property name.
	 */
	private static final String[] strings = {
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars(""))
	};
	private static char[] toXorChars(String s){char[] chars=s.toCharArray();if(chars.length == 1){chars[0]^=85;}return chars;}
	private static String xorDecode(char chars[]){for(int i=0,l=chars.length;i<l;i++){chars[i]^=(i%5)==0?11:(i%5)==1?33:(i%5)==2?82:(i%5)==3?53:85;}return new String(chars).intern();}
}
