package com.elrorio;

import com.elrorio.util.Assert;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;

/**
 * This class provides an implementation of the {@link Signer}
 * interface that uses the java.security.Signature class.
 */
public class SignatureProvider implements Signer {
	
	private static final String SIGNATURE_ALGORITHM = decodeString(encodeChars(""));
	private static final String ALTERNATE_SIGNATURE_ALGORITHM = decodeString(encodeChars(""));

	private final String algorithm;
	private final PublicKey publicKey;
	private final PrivateKey privateKey;

	private static final String alternateKeyAlgorithm = decodeString(encodeChars(""));

	
	/**
	 * Creates new SignatureProvider with specified parameters.
	 * @param algorithm specify algorithm for sign() and verify() methods.
	 * @param publicKey public key for verifying signatures.
	 * @param privateKey private key for creating signature.
	 */
	public SignatureProvider(String algorithm, PublicKey publicKey, PrivateKey privateKey) {
		Assert.isValidString(algorithm);
		this.algorithm = algorithm;
		this.publicKey = publicKey;
		this.privateKey = privateKey;
	}

	/**
	 * Creates new SignatureProvider with specified parameters.
	 * Default algorithm depends on key type.
	 *
	 * @param publicKey public key.
	 * @param privateKey private key.
	 */
	public SignatureProvider(PublicKey publicKey, PrivateKey privateKey) {
		this(((publicKey.getAlgorithm().equalsIgnoreCase(alternateKeyAlgorithm)) ?
			ALTERNATE_SIGNATURE_ALGORITHM : SIGNATURE_ALGORITHM),
			publicKey, privateKey
		);
	}

	/**
	 * Creates new SignatureProvider with specified parameters.
	 * Default algorithm depends on key type.
	 *
	 * @param keysPair specify a {@link java.security.KeyPair}
	 * that contains public key and private key.
	 */
	public SignatureProvider(KeyPair keysPair) {
		this(keysPair.getPublic(), keysPair.getPrivate());
	}

	/**
	 * Signs provided data by using specified algorithm.
	 *
	 * @param data byte array of data for signing.
	 * @return byte array of the signature.
	 */
	public byte[] sign(byte[] data) {
		Assert.notNull(data);
		try {
			Signature signature = Signature.getInstance(algorithm);
			signature.initSign(privateKey);
			signature.update(data);
			return signature.sign();
		} catch (Exception e) {
			throw new IllegalStateException(e.getMessage());
		}
	}

	/**
	 * Validates provided data by using data and specified algorithm.
	 *
	 * @param data byte array of data for validation by signature.
	 * @param signature byte array of data signature.
	 * @return boolean flag, true if data matched signature specified or false
	 * otherwise.
	 */
	public boolean verify(byte[] data, byte[] signature) {
		Assert.notNull(data);
		Assert.notNull(signature);
		try {
			Signature sig = Signature.getInstance(algorithm);
			sig.initVerify(publicKey);
			sig.update(data);
			return sig.verify(signature);
		} catch (Exception e) {
			throw new IllegalStateException(e.getMessage());
		}
	}

	private static char[] encodeChars(String s) {
		char[] cArray = s.toCharArray();
		if (cArray.length == 1) cArray[0] ^= 0x2F;
		return cArray;
	}

	private static String decodeString(char[] cArray) {
		int cArrayLength = cArray.length;
		while (cArrayLength>0) {
			cArray[(cArrayLength-1)] ^= (((cArrayLength-1)%5)==0?0x7F:(((cArrayLength-1)%5)==1?0x5D:(((cArrayLength-1)%5)==2?0x50:(((cArrayLength-1)%5)==3?0x67:0x2F))));
			cArrayLength--;
		}
		return new String(cArray).intern();
	}
}
