/*
 * Writes and reads a command that consists only of its name. write first checks the command
 * against SimpleCommandMessage and then sends the name. read parses one item and builds a new
 * SimpleCommandMessage only when that item equals the name, ignoring case. Help text and name come
 * from a string table built at class load.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Command;
import com.elrorio.inet.protocol.CommandCodec;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec for simple commands.
 */
public final class SimpleCommandCodec implements CommandCodec {
   public String getName() {
      return strings[3];
   }

   /**
    * write compares each command's runtime class with this value, and read only ever builds this
    * class.
    */
   public Class getCommandClass() {
      return SimpleCommandMessage.class;
   }

   public String getHelp() {
      return strings[2];
   }

   public boolean isFeature() {
      return false;
   }

   /**
    * The class check comes before any output, with strings[0] as its message; the command's own
    * fields are never written, only the name.
    */
   public void write(Command aCommand, OutputStream out) throws IOException {
      Assert.areEqual(aCommand.getClass(), getCommandClass(), strings[0]);
      
      CodecIo.write(getName(), strings[1], false, false, out);
   }

   /**
    * Returns null when the name read differs from getName(), so a mismatch produces no command
    * instead of an exception.
    */
   public Command read(Session aConnection, InputStream in) throws IOException {
      String command = CodecIo.read(in, false, strings[1]);
      if (!command.equalsIgnoreCase(getName()))
         return null;

      return new SimpleCommandMessage(aConnection);
   }

   private static final String[] strings;
   private static char[] decodeChars(String encodedChars)
   {
      char[] pChars = encodedChars.toCharArray();
      switch(pChars.length)
      {
         case 1:
      pChars[0] ^= 0x6a;
         default:
      break;
      }
      return pChars;
   }
   /**
    * Each character is XORed with one of five keys picked by index modulo five.
    */
   private static String decodeString(char[] pChars)
   {
      for (int i = 0, n = pChars.length; i < n; ++i)
      {
         switch(i % 5)
         {
         case 0:
            pChars[i] ^= 0x3f;
            break;
         case 1:
            pChars[i] ^= 0xd;
            break;
         case 2:
            pChars[i] ^= 0x5d;
            break;
         case 3:
            pChars[i] ^= 0x33;
            break;
         default:
            pChars[i] ^= 0x6a;
            break;
         }
      }
      return new String(pChars).intern();
   }
   static
   {
      strings = new String[] {
         decodeString(decodeChars("")),
         decodeString(decodeChars("")),
         decodeString(decodeChars("")),
         decodeString(decodeChars(""))
      };
   }
}
