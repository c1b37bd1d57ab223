/*
 * Codec for message id 93 that encodes an OffsetLengthMessage as two unsigned 32-bit values,
 * offset first and then length.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class OffsetLengthSerializer implements MessageCodecSpec
{
   public int getMessageId() {
      return 93;
   }

   public Class[] getMessageClasses() {
      return new Class[] { OffsetLengthMessage.class };
   }

   public void write( CommandBase command, OutputStream outputStream)
         throws IOException
   {
      // Any other command type fails this cast with a ClassCastException. read must take the two
      // values in the same order they are written here.
      OffsetLengthMessage offsetLengthMessage = (OffsetLengthMessage) command;

      UInt32.writeUInt32(offsetLengthMessage.getOffset(), outputStream);
      UInt32.writeUInt32(offsetLengthMessage.getLength(), outputStream);
   }

   public CommandBase read( Session session, InputStream inputStream)
         throws IOException
   {
      long offset = UInt32.readUInt32(inputStream);
      long length = UInt32.readUInt32(inputStream);

      return new OffsetLengthMessage(session, offset, length);
   }
}
