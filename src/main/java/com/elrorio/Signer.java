package com.elrorio;

/**
 * Creates and checks signatures of data.
 */
public interface Signer {

	byte[] sign(byte[] data);

	/**
	 * Checks a signature against the same data that was passed to sign.
	 */
	boolean verify(byte[] data, byte[] signature);
}
