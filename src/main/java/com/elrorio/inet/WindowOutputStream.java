/*
 * Sends bytes over a Channel as ChannelDataMessage packets while keeping within a credit of bytes.
 * write splits data into chunks no larger than the data left, the credit and chunkLimit, and
 * blocks in awaitCredit when credit reaches zero. addCredit raises the credit and wakes waiting
 * writers, and close sends ChannelEof once and wakes them too. Every method that changes state is
 * synchronized on this stream.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.OutputStream;

public final class WindowOutputStream extends OutputStream {

  //Vars
  final Channel channel;
  private long credit;
  private final int chunkLimit;
  private boolean closed;

  //Statics
  private static final String message = decodeString(toXorChars(""));

  //Cons
  public WindowOutputStream(Channel channel, long initialCredit, long chunkLimit) {
    super();

    this.channel = channel;
    this.credit = initialCredit;
    this.chunkLimit = (int) chunkLimit;
  }

  @Override
  public synchronized void close() {
    if (closed)
    {
      return;
    }
    closed = true;
    try {
      // A failure while sending ChannelEof is swallowed; the stream is already marked closed, so a
      // second close does nothing.
      channel.send(new ChannelEof(channel.getRemoteId()));
    } catch (Exception e) {
    }
    notifyAll();
  }

  @Override
  public synchronized void write(int data) throws IOException {

    byte b[] = new byte[1];
    b[0] = (byte) data;

    write(b);
  }

  @Override
  public synchronized void write(byte[] data, int offset, int length) throws IOException {
    // length counts down as chunks are sent, so the loop ends when it reaches zero. Example: 10000
    // bytes with credit 4096 and chunkLimit 32768 send one 4096-byte chunk, leave credit at 0, and
    // wait before sending the remaining 5904.
    int index = 0;
    while (index < length) {
      int chunk;

      if (credit == 0) {
        // awaitCredit throws IOException if the stream is closed while the writer waits.
        awaitCredit();
      }

      chunk = chunkSize(length);
      byte buf[] = slice(data, offset, length, chunk);
      ChannelDataMessage pkt = new ChannelDataMessage(channel.getRemoteId(), buf);
      channel.send(pkt);

      offset += chunk;
      length -= chunk;

      // chunk never exceeds credit, so credit never drops below zero.
      credit -= chunk;
    }
  }

  private byte[] slice(byte[] data, int offset, int length, int chunk) {
    // The caller's array is sent as is only when the chunk covers it exactly from offset 0;
    // otherwise the chunk's bytes are copied into a new array.
    if ((offset != 0) || (length != data.length) || (length != chunk)) {
      byte[] buf = new byte[chunk];
      System.arraycopy(data, offset, buf, 0, buf.length);
      return buf;
    }
    else {
      return data;
    }
  }

  private int chunkSize(int length) {
    return (int) Math.min(Math.min(length, credit), chunkLimit);
  }

  public synchronized void addCredit(long addValue) {
    credit += addValue;
    // notifyAll wakes any writer blocked in awaitCredit so it can recheck the credit.
    notifyAll();
  }

  private synchronized void awaitCredit() throws IOException {
    // Interrupts are ignored, and the wait repeats until credit arrives or close is called.
    while ((credit == 0) && !closed) {
      try {
        wait();
      } catch (InterruptedException e) {
      }
    }
    if (closed) {
      throw new IOException(message);
    }
  }

  /**
   * Only a single-character input is XORed, with 0x7b; inputs of other lengths pass through
   * unchanged.
   */
  private static char[] toXorChars(String str)
  {
    char tmp[] = str.toCharArray();
    if (tmp.length == 1) {
      int idx = 0;
      tmp[idx] = (char) (tmp[idx] ^ 0x7b);
    }
    return tmp;
  }

  /**
   * XORs each character with a key chosen by its index modulo 5 (70, 68, 41, 127, then 123) and
   * returns the interned result.
   */
  private static String decodeString(char tmp[]) {
    for (int i = 0, j = tmp.length ; i < j; i++) {
      char c = tmp[i];
      switch(i % 5) {
      case 0:
        c = (char)(c ^ 70);
        break;
      case 1:
        c = (char)(c ^ 68);
        break;
      case 2:
        c = (char)(c ^ 41);
        break;
      case 3:
        c = (char)(c ^ 127);
        break;
      default:
        c = (char)(c ^ 123);
      }
      tmp[i] = c;
    }
    return new String(tmp).intern();
  }
}
