/*
 * Key parser that builds an RSA public and private key spec pair from a blob. The blob's key data
 * holds a nested byte array, from which the public exponent, private exponent and modulus are read
 * in that order. Both specs share the modulus.
 */
package com.elrorio.inet;

import com.elrorio.util.event.Event;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

public class RsaKeyParser2 extends AbstractKeyParser {

	@Override
	protected String getKeyName() {
		return keyName;
	}

	@Override
	protected KeyPairSpec parseKeyPair(KeyBlob blob) throws IOException {
		// Saved at entry so the flip below is relative to the value before parsing.
		boolean previousToggle = AbstractKeyParser.toggle;
		DataReader outerReader = new DataReader(new ByteArrayInputStream(blob.getKeyData()));
		// The three numbers are read from this inner array, not from the outer stream.
		DataReader innerReader = new DataReader(new ByteArrayInputStream(outerReader.readByteArray()));

		BigInteger exponent = innerReader.readBigInteger();
		BigInteger d = innerReader.readBigInteger();
		BigInteger modulus = innerReader.readBigInteger();
		KeyPairSpec keyPair = new KeyPairSpec(keyName, new RSAPublicKeySpec(modulus, exponent), new RSAPrivateKeySpec(modulus, d));
		// When Event.state is nonzero, the shared toggle ends up inverted from its entry value;
		// when it is zero, the toggle is left as parsing left it.
		if (Event.state != 0) {
			AbstractKeyParser.toggle = !previousToggle;
		}
		return keyPair;
	}

	/**
	 * Only a one-char input is changed, by XOR with 0x2D, decodeString's index-4 key.
	 */
	private static char[] decodeChars(String value) {
		char[] chars = value.toCharArray();
		if (chars.length != 1) {
			return chars;
		}
		chars[0] ^= 0x2D;
		return chars;
	}

	/**
	 * XORs each char in place with a key chosen by index mod 5 (for example, index 6 uses 0x43)
	 * and interns the result.
	 */
	private static String decodeString(char[] data) {
		int dataLen = data.length;
		char[] chars = data;
		for (int index = 0; dataLen > index; ++index) {
			chars[index] = (char) (chars[index] ^ switch(index % 5) {
				case 0:
					yield 0x22;
				case 1:
					yield 0x43;
				case 2:
					yield 0x49;
				case 3:
					yield 0x42;
				default:
					yield 0x2D;
			});
		}
		return new String(chars).intern();
	}

	private static final String keyName = decodeString(decodeChars(""));
}
