package com.elrorio;

/**
 * The private half of a key pair made by {@link RsaKeyGenerator}.
 */
public class EncodedPrivateKey extends RsaKey {

	/**
	 * value holds the exponent and the modulus in decimal, as RsaKey reads them.
	 */
	public EncodedPrivateKey(String value) {
		super(value);
	}
}
