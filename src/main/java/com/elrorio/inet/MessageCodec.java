/*
 * Codec for message id 60 that turns a HexDataMessage into its raw bytes and back, adding no
 * length or framing of its own.
 */
package com.elrorio.inet;

import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class MessageCodec implements MessageCodecSpec {

  public int getMessageId() {
    return 60;
  }

  public Class[] getMessageClasses() {
    return new Class[] {HexDataMessage.class};
  }

  public void write(CommandBase item, OutputStream out) throws IOException {
    out.write(((HexDataMessage)item).getData());
  }

  public CommandBase read(Session session, InputStream in) throws IOException {
    // The buffer is sized from in.available(), so the message body is however many bytes the
    // stream reports as readable without blocking. A report of zero gives an empty message.
    byte[] data = new byte[in.available()];
    IOTools.read(data, in);
    return new HexDataMessage(session, data);
  }
}
