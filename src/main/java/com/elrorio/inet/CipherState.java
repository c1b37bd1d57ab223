/*
 * Immutable record of a named data block: algorithm, key alias, IV, payload bytes and mode. The IV
 * and payload are cloned in the constructor and in each getter, so no caller can reach the stored
 * arrays. reencrypt decrypts the payload with the registry's cipher for the current algorithm and
 * returns a copy whose algorithm is defaultValue. encryptFor encrypts the held payload under a
 * target algorithm. Any failure in either becomes a KeyLoadException carrying the original
 * message.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

public class CipherState {
	public static final String defaultValue = xorDecode(toXorChars(""));
	private final String name;
	private final String algorithm;
	private final String keyAlias;
	private final byte[] iv;
	private final byte[] data;
	private final String mode;
	private static final String[] strings;

	static {
		String[] values = new String[3];
		values[0] = xorDecode(toXorChars(""));
		values[1] = xorDecode(toXorChars(""));
		values[2] = xorDecode(toXorChars(""));
		strings = values;
	}

	public CipherState(String name, String algorithm, String keyAlias, byte[] iv, byte[] data, String mode) {
		// The retry count is read once at entry. When it is non-zero, the shared Event.counter is
		// incremented after all fields are set.
		int settingsState = Settings.retryCount;
		Assert.notNull(name);
		Assert.notNull(algorithm);
		Assert.notNull(keyAlias);
		Assert.notNull(iv);
		Assert.notNull(data);
		Assert.notNull(mode);
		this.name = name;
		this.algorithm = algorithm;
		this.keyAlias = keyAlias;
		// Both arrays are cloned, so later changes to the caller's arrays don't reach this object.
		this.iv = iv.clone();
		this.data = data.clone();
		this.mode = mode;
		if (settingsState != 0) {
			++Event.counter;
		}

	}

	public String getName() {
		return this.name;
	}

	public boolean isAlgorithmChanged() {
		// The comparison ignores case, so an algorithm equal to defaultValue in any letter case
		// counts as unchanged.
		return !this.algorithm.equalsIgnoreCase(defaultValue);
	}

	public String getAlgorithm() {
		return this.algorithm;
	}

	public String getKeyAlias() {
		return this.keyAlias;
	}

	public byte[] getIv() {
		return this.iv.clone();
	}

	public byte[] getData() {
		return this.data.clone();
	}

	public String getMode() {
		return this.mode;
	}

	public CipherState reencrypt(CipherRegistry registry, CipherParameters parameters) throws KeyLoadException {
		Assert.notNull(registry);
		Assert.notNull(parameters);
		// Already at defaultValue: the same instance comes back and no cipher is requested.
		if (!this.isAlgorithmChanged()) {
			return this;
		}

		try {
			byte[] decrypted = registry.getDecryptCipher(this.algorithm, parameters).doFinal(this.data);
			// The new state keeps name, key alias, IV and mode. Its constructor clones iv and
			// decrypted again.
			return new CipherState(this.name, defaultValue, this.keyAlias, this.iv, decrypted, this.mode);
		} catch (Exception exception) {
			throw new KeyLoadException(exception.getMessage());
		}
	}

	public CipherState encryptFor(String targetAlgorithm, CipherRegistry registry, CipherParameters parameters) throws KeyLoadException {
		Assert.isValidString(targetAlgorithm);
		Assert.notNull(registry);
		Assert.notNull(parameters);

		try {
			// No isAlgorithmChanged check is made here, so the held bytes are encrypted as they
			// are, whatever the current algorithm.
			byte[] encrypted = registry.getEncryptCipher(targetAlgorithm, parameters).doFinal(this.data);
			return new CipherState(this.name, targetAlgorithm, this.keyAlias, this.iv, encrypted, this.mode);
		} catch (Exception exception) {
			throw new KeyLoadException(exception.getMessage());
		}
	}

	@Override
	public String toString() {
		return this.name + strings[2] + (this.isAlgorithmChanged() ? strings[1] : strings[0]);
	}

	private static char[] toXorChars(String value) {
		char[] chars = value.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x7a;
		}
		return chars;
	}

	// Reverses the XOR masking of a string constant.
	private static String xorDecode(char[] chars) {
		// Key per index modulo 5 is 4, 23, 31, 38, 122. For example, index 6 gives 6 % 5 = 1 and
		// uses 23. The result is interned.
		int length = chars.length;
		for (int i = 0; i < length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 4;
				break;
			case 1:
				key = 23;
				break;
			case 2:
				key = 31;
				break;
			case 3:
				key = 38;
				break;
			default:
				key = 122;
				break;
			}
			chars[i] = (char)(chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
