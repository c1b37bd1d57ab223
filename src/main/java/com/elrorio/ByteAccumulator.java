package com.elrorio;

/**
 * Takes bytes in parts and gives one result for all of them.
 */
public interface ByteAccumulator {

	/**
	 * Adds data[offset] to data[offset + length - 1] to the running input.
	 */
	void update(byte[] data, int offset, int length);

	byte[] result();
}
