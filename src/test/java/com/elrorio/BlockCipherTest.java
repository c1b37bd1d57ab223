/*
 * Encrypts a 24-byte text block by block with one key, checks the result differs, decrypts it back
 * to the same bytes, and checks that another key does not restore them.
 */
package com.elrorio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

class BlockCipherTest {

	@Test
	void roundTripGivesBlocksBackAndWrongKeyDoesNot() {
		byte[] plain = "0123456789abcdefghijklmn".getBytes(StandardCharsets.US_ASCII);
		BlockCipher cipher = new BlockCipher("first key".getBytes(StandardCharsets.US_ASCII));
		byte[] coded = new byte[plain.length];
		// Steps by the cipher's block size with the same offset in source and target, so every
		// byte is covered only when 24 is a multiple of the block size.
		for (int i = 0; i < plain.length; i += cipher.getBlockSize())
			cipher.encryptBlock(plain, i, coded, i);
		assertFalse(Arrays.equals(plain, coded));

		byte[] back = new byte[plain.length];
		for (int i = 0; i < coded.length; i += cipher.getBlockSize())
			cipher.decryptBlock(coded, i, back, i);
		assertArrayEquals(plain, back);

		BlockCipher wrong = new BlockCipher("other key".getBytes(StandardCharsets.US_ASCII));
		byte[] wrongBack = new byte[plain.length];
		for (int i = 0; i < coded.length; i += wrong.getBlockSize())
			wrong.decryptBlock(coded, i, wrongBack, i);
		// Decrypting with the other key still runs, but must give bytes unlike the plain text.
		assertFalse(Arrays.equals(plain, wrongBack));
	}
}
