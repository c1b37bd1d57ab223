package com.elrorio;

/**
 * The public half of a key pair made by {@link RsaKeyGenerator}.
 */
public class EncodedPublicKey extends RsaKey {

	/**
	 * Same text as the private half: exponent and modulus in decimal, comma between.
	 */
	public EncodedPublicKey(String value) {
		super(value);
	}
}
