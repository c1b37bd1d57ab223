/*
 * Blocking input stream that is fed one byte array at a time. feed replaces the buffer with new
 * data, records its sequence number and wakes readers waiting in awaitData, which block until
 * bytes are available or close is called.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.ByteArrayStream;

import java.io.InputStream;

public final class ByteFeedInputStream extends InputStream {

	/**
	 * volatile so getSequence can read it without taking the lock; it starts at 1 before any feed.
	 */
	private volatile long sequence;
	private ByteArrayStream buffer;
	private boolean closed;
	final Channel owner;

	protected ByteFeedInputStream(Channel channel) {
		sequence = 1;
		buffer = new ByteArrayStream();
		closed = false;
		owner = channel;
	}

	public long getSequence() {
		return sequence;
	}

	@Override
	public synchronized void close() {
		closed = true;
		notifyAll();
	}

	@Override
	public synchronized int available() {
		return buffer.available();
	}

	public synchronized void feed(long sequence, byte[] data) {
		this.sequence = sequence;
		// Unread bytes from the previous feed are dropped, not appended to.
		buffer = new ByteArrayStream(data);
		notifyAll();
	}

	@Override
	public synchronized int read() {
		awaitData();

		return buffer.read();
	}

	@Override
	public synchronized int read(byte[] arr, int off, int len) {
		Assert.isValidArray(arr, off, len);
		awaitData();

		return buffer.read(arr, off, len);
	}

	protected synchronized void awaitData() {
		while (available() == 0 && !closed) {
			try {
				// Interrupts are swallowed and the loop waits again, so only feed or close end the
				// wait.
				wait();
			} catch (InterruptedException ignored) {}
		}
	}
}
