/*
 * Computes MD5. update() buffers bytes and hands each full 64-byte block, read as sixteen
 * little-endian words, to the MD5Digest engine. result() adds the padding and the bit length,
 * reads the four state words out little-endian, and then resets so the object can start a new
 * message.
 */
package com.elrorio;

/**
 * MD5 message digest (RFC 1321): pads the message and feeds its 64-byte
 * blocks, as little-endian words, to {@link MD5Digest}.
 */
public class MD5MessageDigest implements ByteAccumulator {

	public static boolean flag;
	public static boolean oneShot;
	public static boolean checkFlag;

	private final Digest engine = new MD5Digest();
	private final byte[] buffer = new byte[64];
	private final int[] words = new int[16];
	private int buffered;
	private long length;

	public void update(byte[] data, int offset, int count) {
		for (int i = 0; i < count; i++) {
			buffer[buffered++] = data[offset + i];
			if (buffered == buffer.length) {
				processBuffer();
			}
		}
		length += count;
	}

	/**
	 * Finishes the digest, returns its 16 bytes and starts a new one.
	 */
	public byte[] result() {
		// Taken before padding, because the padding's own update() calls raise length.
		long bits = length << 3;
		// Pads to 56 bytes mod 64: with 10 bytes buffered it adds 46; with 60 buffered it adds 60,
		// crossing into a second block.
		byte[] padding = new byte[(buffered < 56 ? 56 : 120) - buffered];
		padding[0] = (byte) 0x80;
		update(padding, 0, padding.length);
		byte[] tail = new byte[8];
		for (int i = 0; i < 8; i++) {
			tail[i] = (byte) (bits >>> (8 * i));
		}
		update(tail, 0, tail.length);

		byte[] result = new byte[16];
		putWord(result, 0, engine.getStateA());
		putWord(result, 4, engine.getStateB());
		putWord(result, 8, engine.getStateC());
		putWord(result, 12, engine.getStateD());

		engine.reset();
		buffered = 0;
		length = 0;
		return result;
	}

	public byte[] digest(byte[] data) {
		update(data, 0, data.length);
		return result();
	}

	public byte[] hash(byte[] data) {
		return digest(data);
	}

	private void processBuffer() {
		for (int i = 0; i < 16; i++) {
			words[i] = (buffer[4 * i] & 0xff) | ((buffer[4 * i + 1] & 0xff) << 8)
					| ((buffer[4 * i + 2] & 0xff) << 16) | ((buffer[4 * i + 3] & 0xff) << 24);
		}
		engine.processBlock(words);
		buffered = 0;
	}

	private static void putWord(byte[] out, int offset, int word) {
		for (int i = 0; i < 4; i++) {
			out[offset + i] = (byte) (word >>> (8 * i));
		}
	}
}
