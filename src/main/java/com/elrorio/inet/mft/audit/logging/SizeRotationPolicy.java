/*
 * Rotates a log file when it grows past a fixed number of bytes. The limit must be greater than
 * zero, and it is checked when the policy is built. The file's name and dates play no part in the
 * decision.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.util.Assert;

import java.io.File;

public final class SizeRotationPolicy extends RotationPolicy {

	private final long maxBytes;

	public SizeRotationPolicy(String directory, long maxBytes) {
		super(directory);
		// Zero and negative limits are rejected with limitMessage, so every file larger than a
		// positive limit becomes due.
		Assert.greater(maxBytes, 0L, limitMessage);
		this.maxBytes = maxBytes;
	}

	private static final String limitMessage = decode(toChars(""));
	
	public long getMaxBytes() {
		return maxBytes;
	}

	/**
	 * The comparison is strictly greater: with maxBytes 1024, a 1024-byte file is not due and a
	 * 1025-byte file is. File.length returns 0 for a missing file, so a missing file is never due.
	 */
	public boolean isRotationDue(File file) {
	   	return file.length() > maxBytes;
	}

	/**
	 * Only a one-character input has its character XORed first.
	 */
	private static char[] toChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) { chars[0] ^= 0x18; }
        return chars;
    }
    
    /**
     * XORs each character with a key chosen by its index modulo 5, then interns the result.
     */
    private static String decode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= i % 5 == 0 ? 0x2 : i % 5 == 1 ? 0x40 : i % 5 == 2 ? 0x39 : i % 5 == 3 ? 0x1b : 0x18;
        }
        return new String(chars).intern();
    }
}
