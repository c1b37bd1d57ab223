/*
 * Serializes a RequestProcessor under codec id 0x0f as a 32-bit unsigned id followed by a data
 * block. read rebuilds it in the same order, so write and read must change together.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LongBytesCodec2 implements MessageCodec2 {

  public int getId() {
    return 0x0f;
  }

  public Class[] getMessageClasses() {
    return new Class[] {
      RequestProcessor.class
    };
  }

 public void write(AbstractDataCommand msg, OutputStream out)
      throws IOException {

    RequestProcessor m = (RequestProcessor) msg;

    UInt32.writeUInt32(m.getId(), out);
    BinaryData.writeBlock(m.getData(), out);
  }

  public AbstractDataCommand read(Session s, InputStream in)
      throws IOException {

    long id = UInt32.readUInt32(in);
    byte[] data = BinaryData.readBlock(in);

    return new RequestProcessor(s, id, data);
  }
}
