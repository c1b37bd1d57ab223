package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StatusMessageSerializer implements MessageCodec2
{
   public int getId() {
      return 3;
   }

   public Class[] getMessageClasses() {
      return new Class[] { StatusMessage.class };
   }

   public void write( AbstractDataCommand command, OutputStream outputStream)
         throws IOException
   {
      StatusMessage statusMessage = (StatusMessage) command;

      UInt32.writeUInt32(statusMessage.getCode(), outputStream);
      BinaryData.writeBlock(statusMessage.getMessage(), outputStream);
      UInt32.writeUInt32((long) statusMessage.getType(), outputStream);
      PayloadSerializer.write(statusMessage.getPayload(), outputStream);
   }

   public AbstractDataCommand read( Session session, InputStream input )
         throws IOException
   {
      long code = UInt32.readUInt32(input);
      byte[] msg = BinaryData.readBlock(input);
      int t = (int) UInt32.readUInt32(input);
      CommandPayload commandPayload = PayloadSerializer.read(input);

      return new StatusMessage(session, code, msg, t, commandPayload);
   }
}
