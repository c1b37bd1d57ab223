/*
 * Pairs a public key with a private key; both are set once in the constructor and are only read
 * afterwards.
 */
package com.elrorio;

/**
 * A public key and its private key.
 */
public class KeyPairHolder {

	private final EncodedPublicKey publicKey;
	private final EncodedPrivateKey privateKey;

	public KeyPairHolder(EncodedPublicKey publicKey, EncodedPrivateKey privateKey) {
		this.publicKey = publicKey;
		this.privateKey = privateKey;
	}

	public EncodedPublicKey getPublicKey() {
		return publicKey;
	}

	public EncodedPrivateKey getPrivateKey() {
		return privateKey;
	}
}
