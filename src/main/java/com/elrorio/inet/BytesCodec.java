/*
 * Serializes TextCommand3 messages under message id 5 as one binary block of their data, and
 * rebuilds them from such a block.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * {@code Codec} supporting handling of {@link TextCommand3}
 * entities.
 */
public final class BytesCodec implements MessageCodecSpec {

  public int getMessageId() {
    return 5;
  }

  public Class[] getMessageClasses() {
    return new Class[]{TextCommand3.class};
  }

  public void write(CommandBase command, OutputStream out) throws IOException {
    BinaryData.writeBlock(((TextCommand3)command).getData(), out);
  }

  public CommandBase read(Session session, InputStream in) throws IOException {
    // Reads exactly the one block that write emits, so the two directions stay symmetric.
    return new TextCommand3(session, BinaryData.readBlock(in));
  }
}
