/*
 * OutputStream that turns every write into one ChannelDataMessage2, which carries the channel id,
 * the current sequence value and the bytes, and sends it on the channel. close does nothing, so
 * the channel stays open.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.OutputStream;

public final class ChannelOutputStream extends OutputStream
{
		final Channel channel;
		private volatile long sequence;

		protected ChannelOutputStream(Channel c) {
			super();
			sequence = 1L;
			channel = c;
		}

		public long getSequence() {
			return sequence;
		}

		public void setSequence(long sequence) {
			this.sequence = sequence;
		}

		@Override
		public void close() {
		}

		@Override
		public void write(int value) throws IOException {
			// Keeps only the low 8 bits, e.g. 0x1FF becomes 0xFF, and sends it as a one-byte
			// message.
			write(new byte[] { (byte)(value & 0xff) });
		}

		@Override
		public synchronized void write(byte data[]) throws IOException {
			Assert.notNull(data);
			com.elrorio.inet.ChannelDataMessage2 message = new com.elrorio.inet.ChannelDataMessage2(channel.getId(), sequence, data);
			channel.send(message);
		}

		@Override
		public synchronized void write(byte buf[], int offset, int size) throws IOException {
			Assert.isValidArray(buf, offset, size);
			byte temp[] = new byte[size];
			System.arraycopy(buf, offset, temp, 0, temp.length);
			write(temp);
		}
	
}
