package com.elrorio;

import org.bouncycastle.crypto.engines.BlowfishEngine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * Blowfish block cipher (64-bit blocks, variable key length) working on
 * single blocks, without mode or padding.
 */
public class BlockCipher {

	/**
	 * One engine for each direction, since a BlowfishEngine is set up either to encrypt or to
	 * decrypt.
	 */
	private final BlowfishEngine encryptor = new BlowfishEngine();
	private final BlowfishEngine decryptor = new BlowfishEngine();

	/**
	 * @param key Key bytes (4 to 56)
	 */
	public BlockCipher(byte[] key) {
		encryptor.init(true, new KeyParameter(key));
		decryptor.init(false, new KeyParameter(key));
	}

	public int getBlockSize() {
		return encryptor.getBlockSize();
	}

	/**
	 * Works on one 8-byte block; both arrays need 8 bytes from their offsets.
	 */
	public void encryptBlock(byte[] in, int inOff, byte[] out, int outOff) {
		encryptor.processBlock(in, inOff, out, outOff);
	}

	public void decryptBlock(byte[] in, int inOff, byte[] out, int outOff) {
		decryptor.processBlock(in, inOff, out, outOff);
	}
}
