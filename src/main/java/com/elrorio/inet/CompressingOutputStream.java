/*
 * Output stream that feeds written bytes through a ZStreamState and forwards whatever each pass
 * produces to the wrapped stream, at most 512 bytes per pass. The one-argument constructor
 * initialises inflating; the leveled one initialises deflating at the given level. The leveled
 * flag then picks the operation in write, finish and end. write loops until a pass ends the input
 * with spare output room or makes no progress. finish drains with argument 4 and flushes. close
 * runs finish, end and the wrapped stream's close in that order.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.OutputStream;

class CompressingOutputStream extends OutputStream {
	protected ZStreamState state;
	/**
	 * Fixed at 512 by both constructors and used both as the buffer length and as the per-pass
	 * output limit.
	 */
	protected int bufferSize;
	/**
	 * Passed as the argument of every deflate or inflate call in write. It starts at 0 and changes
	 * only through setBufferUsed.
	 */
	protected int bufferUsed;
	protected byte[] buffer;
	/**
	 * One-byte array reused by every write(int) call.
	 */
	protected byte[] singleByte;
	protected boolean leveled;
	private OutputStream out;
	private static final String[] strings = new String[]{xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

	public CompressingOutputStream(OutputStream out) {
		this.state = new ZStreamState();
		this.bufferSize = 512;
		this.bufferUsed = 0;
		this.buffer = new byte[this.bufferSize];
		this.singleByte = new byte[1];
		this.out = out;
		this.state.initInflate();
		this.leveled = false;
	}

	public CompressingOutputStream(OutputStream out, int level) {
		this.state = new ZStreamState();
		this.bufferSize = 512;
		this.bufferUsed = 0;
		this.buffer = new byte[this.bufferSize];
		this.singleByte = new byte[1];
		this.out = out;
		this.state.initDeflate(level);
		this.leveled = true;
	}

	@Override
	public void write(int value) throws IOException {
		// The byte cast keeps only the low 8 bits, so 0x1FF is written as 0xFF.
		this.singleByte[0] = (byte)value;
		this.write(this.singleByte, 0, 1);
	}

	@Override
	public void write(byte[] data, int offset, int length) throws IOException {
		// Read once per call. When set, a leveled stream runs inflate right after deflate and
		// keeps only the inflate result.
		boolean flagActive = ZlibCompression.active;
		// A zero-length write returns at once without touching the state.
		if (length != 0) {
			this.state.input = data;
			this.state.inputOffset = offset;
			this.state.inputAvailable = length;

			// Each pass resets output to the whole buffer, while the state advances the input
			// offset and count across passes.
			while(true) {
				int available = this.state.inputAvailable;
				this.state.output = this.buffer;
				this.state.outputOffset = 0;
				this.state.outputAvailable = this.bufferSize;
				int result;
				if (this.leveled) {
					result = this.state.deflate(this.bufferUsed);
					if (flagActive) {
						result = this.state.inflate(this.bufferUsed);
					}
				} else {
					result = this.state.inflate(this.bufferUsed);
				}

				// write accepts only result 0. Any other code, 1 included, throws CodecException
				// with the state's message.
				if (result != 0) {
					throw new CodecException((this.leveled ? strings[1] : strings[2]) + strings[0] + this.state.message);
				}

				// Only the bytes produced in this pass are forwarded, bufferSize minus the
				// remaining room; for example 512 - 112 = 400.
				this.out.write(this.buffer, 0, this.bufferSize - this.state.outputAvailable);
				// The loop stops when the input is used up and the buffer was not filled, or when
				// a pass consumed no input and produced no output. A full buffer means more output
				// may follow, so another pass runs.
				if (this.state.inputAvailable <= 0 && this.state.outputAvailable != 0
						|| this.state.inputAvailable == available && this.state.outputAvailable == this.bufferSize) {
					return;
				}
			}
		}
	}

	public int getBufferUsed() {
		return this.bufferUsed;
	}

	public void setBufferUsed(int bufferUsed) {
		this.bufferUsed = bufferUsed;
	}

	public void finish() throws IOException {
		boolean flagActive = ZlibCompression.active;

		while(true) {
			int available = this.state.inputAvailable;
			this.state.output = this.buffer;
			this.state.outputOffset = 0;
			this.state.outputAvailable = this.bufferSize;
			int result;
			if (this.leveled) {
				result = this.state.deflate(4);
				if (flagActive) {
					result = this.state.inflate(4);
				}
			} else {
				result = this.state.inflate(4);
			}

			// Unlike write, finish also accepts result 1.
			if (result != 1 && result != 0) {
				throw new CodecException((this.leveled ? strings[1] : strings[2]) + strings[0] + this.state.message);
			}

			if (this.bufferSize - this.state.outputAvailable > 0) {
				this.out.write(this.buffer, 0, this.bufferSize - this.state.outputAvailable);
			}

			if (this.state.inputAvailable <= 0 && this.state.outputAvailable != 0
					|| this.state.inputAvailable == available && this.state.outputAvailable == this.bufferSize) {
				break;
			}
		}

		// A flush failure on the wrapped stream is swallowed, so finish throws only for codec
		// errors or failed writes.
		try {
			this.flush();
		} catch (IOException exception) {
			;
		}

	}

	public void end() {
		if (this.leveled) {
			this.state.endDeflate();
			if (ZlibCompression.active) {
				this.state.endInflate();
			}
		} else {
			this.state.endInflate();
		}

		// state is nulled afterwards, so getTotalIn, getTotalOut, write or finish after end throw
		// NullPointerException.
		this.state.free();
		this.state = null;
	}

	@Override
	public void close() throws IOException {
		// finish's IOException is dropped, but end and the wrapped close still run in finally. out
		// is then null, so the stream can't be used or closed again.
		try {
			this.finish();
		} catch (IOException exception) {
			;
		} finally {
			this.end();
			this.out.close();
			this.out = null;
		}

	}

	public long getTotalIn() {
		return this.state.totalIn;
	}

	public long getTotalOut() {
		return this.state.totalOut;
	}

	@Override
	public void flush() throws IOException {
		this.out.flush();
	}

	private static char[] toXorChars(String value) {
		char[] chars = value.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x75;
		}
		return chars;
	}

	// Reverses the XOR masking of a string constant.
	private static String xorDecode(char[] chars) {
		// Key per index modulo 5 is 119, 63, 102, 112, 117. For example, index 9 gives 9 % 5 = 4
		// and uses 117. The result is interned.
		int length = chars.length;
		for (int i = 0; i < length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 119;
				break;
			case 1:
				key = 63;
				break;
			case 2:
				key = 102;
				break;
			case 3:
				key = 112;
				break;
			default:
				key = 117;
				break;
			}
			chars[i] = (char)(chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
