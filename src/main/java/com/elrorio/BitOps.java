package com.elrorio;

/**
 * Bit operations on words.
 */
final class BitOps {

	private BitOps() {
	}

	/**
	 * Shift counts use only their low five bits, so distance 0 returns value;
	 * rotateLeft(0x80000001, 1) is 3.
	 */
	static int rotateLeft(int value, int distance) {
		return (value << distance) | (value >>> (32 - distance));
	}
}
