/*
 * Codec with id 3 for OpenRequest. write emits the id as UInt32, the data as a block, the flags as
 * UInt32 and then the payload through CommandPayloadCodec, and read takes the fields back in that
 * same order.
 */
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
      return new Class[] { OpenRequest.class };
   }

   public void write( AbstractDataCommand command, OutputStream outputStream)
         throws IOException
   {
      OpenRequest statusMessage = (OpenRequest) command;

      UInt32.writeUInt32(statusMessage.getId(), outputStream);
      BinaryData.writeBlock(statusMessage.getData(), outputStream);
      UInt32.writeUInt32((long) statusMessage.getFlags(), outputStream);
      CommandPayloadCodec.write(statusMessage.getPayload(), outputStream);
   }

   public AbstractDataCommand read( Session session, InputStream input )
         throws IOException
   {
      long code = UInt32.readUInt32(input);
      byte[] msg = BinaryData.readBlock(input);
      // The unsigned 32-bit value is narrowed by cast to int, keeping its low 32 bits.
      int t = (int) UInt32.readUInt32(input);
      CommandPayload commandPayload = CommandPayloadCodec.read(input);

      return new OpenRequest(session, code, msg, t, commandPayload);
   }
}
