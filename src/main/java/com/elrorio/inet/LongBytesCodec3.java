/*
 * Encodes DataCommand messages under message id 94 as an unsigned 32-bit position followed by a
 * binary data block, and reads them back in that order.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * {@code Codec} supporting handling of {@link DataCommand}
 * entities.
 */
public final class LongBytesCodec3 implements MessageCodecSpec {

  public int getMessageId() {
    return 94;
  }

  public Class[] getMessageClasses() {
    return new Class[]{DataCommand.class};
  }

  public void write(CommandBase command, OutputStream out) throws IOException {
    final DataCommand cmd = (DataCommand) command;
    UInt32.writeUInt32(cmd.getPosition(), out);
    BinaryData.writeBlock(cmd.getData(), out);
  }

  public CommandBase read(Session session, InputStream in) throws IOException {
    // The position must be read before the data block, matching the order write emits them.
    long position = UInt32.readUInt32(in);
    byte[] data = BinaryData.readBlock(in);
    return new DataCommand(session, position, data);
  }
}
