/*
 * Encodes a ParameterizedCommand under id 2 as its code alone, an unsigned 32-bit value; read
 * rebuilds it with an empty map.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * {@code Codec} which handles {@link ParameterizedCommand} messages.
 */
public class ValueMessageCodec implements MessageCodec2 {

  public int getId() {
    return 0x02;
  }

  public Class[] getMessageClasses() {
    return new Class[]{ParameterizedCommand.class};
  }

  public void write(AbstractDataCommand command, OutputStream out) throws IOException {
    ParameterizedCommand cmd = (ParameterizedCommand) command;
    UInt32.writeUInt32(cmd.getCode(), out);
  }

  public AbstractDataCommand read(Session session, InputStream in) throws IOException {
    // The cast keeps the low 32 bits, so a read value of 4294967295 becomes -1.
    int code = (int) UInt32.readUInt32(in);
    return new ParameterizedCommand(session, code, new HashMap<>());
  }
}
