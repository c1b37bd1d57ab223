/*
 * Holds an opaque handle byte block as message type 12 and hands itself to a MessageVisitor4 for
 * dispatch. readFrom consumes a uint32, stored as the request id, and then the handle block;
 * writeTo appends the handle after whatever the base class writes.
 */
package com.elrorio.inet;

import com.elrorio.inet.connection.Message;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Message that carries a handle.
 */

public class HandleMessage extends Message implements MessageVisitable {
  public static final int PACKET_TYPE = 12;

  public static Message readFrom(InputStream in) throws IOException {
    long offset = UInt32.readUInt32Safe(in);
    byte[] handle = BinaryData.readBlockStrict(in);

    return new HandleMessage(offset, handle);
  }

  private final byte[] handle;

  /**
   * Used only by readFrom: it delegates to the public constructor for the null check, then stores
   * the id read from the stream.
   */
  private HandleMessage(long offset, byte[] handle) {
    this(handle);

    setRequestId(offset);
  }

  public HandleMessage(byte[] handle) {
    super(PACKET_TYPE);

    Assert.notNull(handle);

    this.handle = handle;
  }

  public byte[] getHandle() {
    return this.handle;
  }

  @Override
  public void writeTo(OutputStream out) throws IOException {
    super.writeTo(out);

    BinaryData.writeBlockChecked(this.handle, out);
  }

  /**
   * The result of the visitor's visit call for this message is returned as is; a null visitor
   * fails the assertion first.
   */
  public Message accept(MessageVisitor4 visitor) throws IOException {
    Assert.notNull(visitor);

    return visitor.visit(this);
  }

  @Override
  public String toString() {
    return PREFIX + this.handle;
  }
  private static final String PREFIX = decodeString(toKeyedChars(""));

  private static char[] toKeyedChars(String str) {
    char[] data = str.toCharArray();
    if (data.length == 1) {
      data[0] = (char)(data[0] ^ 14);
    }
    return data;
  }

  private static String decodeString(char[] data) {
    int len = data.length;
    for (int i = 0; i < len; i++) {
      data[i] = (char)(data[i] ^ ((char)((i % 5) == 0 ? 39
                                        :(i % 5) == 1 ? 42
                                        :(i % 5) == 2 ? 94
                                        :(i % 5) == 3 ? 108
                                        :14)));
    }
    return new String(data).intern();
  }
}
