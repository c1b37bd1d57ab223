/*
 * Hashes byte arrays with SHA-1 via a fresh MessageDigest per call, so calls share no digest
 * state.
 */
package com.elrorio;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 message digest.
 */
public class Sha1Digest {

	public byte[] digest(byte[] data) {
		try {
			return MessageDigest.getInstance("SHA-1").digest(data);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e.getMessage());
		}
	}
}
