/*
 * Feeds byte arrays handed in through enqueue to readers of an InputStream. It keeps a list of
 * non-empty chunks and a read offset into the head chunk. Every public method is synchronized on
 * the stream, and enqueue and close call notifyAll so that readers blocked in awaitData wake up.
 * Reads take bytes only from the head chunk, and discardConsumedChunk drops that chunk once the
 * offset reaches its end. After close, bytes already queued can still be read, and -1 is returned
 * only once the queue is empty.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Input stream backed by queue of byte array chunks.
 */
public class ChunkQueueInputStream extends InputStream
{

	public synchronized void enqueue(final byte[] bytes)
	{
		Assert.notNull(bytes);

		// Empty chunks are dropped so the head chunk always has at least one unread byte, which
		// read and discardConsumedChunk rely on; chunks offered after close are ignored.
		if (closed || bytes.length == 0)
		{
			return;
		}

		chunks.add(bytes);
		notifyAll();
	}

	@Override
	public synchronized int available()
	{
		int available = 0;

		for (int i = 0, length = chunks.size(); i < length; i++)
		{
			byte[] bytes = (byte[]) chunks.get(i);
			// Only the head chunk can be partly consumed, so offset is subtracted just for index
			// 0; chunks of 5 and 3 bytes with offset 2 give 3 + 3 = 6.
			available += i == 0 ? bytes.length - offset : bytes.length;
		}

		return available;
	}

	@Override
	public synchronized int read()
	{
		if (!awaitData())
		{
			return -1;
		}

		byte[] bytes = (byte[]) chunks.get(0);
		int b = bytes[offset++];

		discardConsumedChunk();

		// Masking turns a negative byte such as -1 into 255, keeping -1 for end of stream.
		return b & 0xff;
	}

	@Override
	public synchronized int read(final byte[] bytes, final int offset, final int length)
	{
		Assert.isValidArray(bytes, offset, length);

		if (!awaitData())
		{
			return -1;
		}

		byte[] chunk = (byte[]) chunks.get(0);

		int chunkAvailable = chunk.length - this.offset;
		// A request for 10 bytes with 4 left in the head chunk copies 4; later chunks wait for the
		// next call even if they are already queued.
		int read = length > chunkAvailable ? chunkAvailable : length;

		System.arraycopy(chunk, this.offset, bytes, offset, read);
		this.offset += read;

		discardConsumedChunk();

		return read;
	}

	@Override
	public synchronized void close()
	{
		closed = true;
		notifyAll();
	}

	private void discardConsumedChunk()
	{
		byte[] chunk = (byte[]) chunks.get(0);

		if (offset >= chunk.length)
		{
			chunks.remove(0);
			offset = 0;
		}
	}

	private boolean awaitData()
	{
		while (!closed && chunks.size() == 0)
		{
			try
			{
				// Any exception from wait, interruption included, just loops back to recheck the
				// condition.
				wait();
			}
			catch (Exception e)
			{
			}
		}

		return chunks.size() > 0;
	}

	// Attributes -------------------------------------------------------------

	private final List chunks = new ArrayList();

	/**
	 * Index of the next unread byte in chunks.get(0), set back to 0 whenever the head chunk is
	 * removed.
	 */
	private int offset;
	private boolean closed;
}
