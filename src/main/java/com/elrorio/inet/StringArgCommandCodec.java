/*
 * Converts StringArgCommandMessage to and from a stream as a name followed by one argument. Both
 * writes use strings[0] and differ only in the last flag. Reading mirrors this: it reads the name,
 * returns null on a mismatch, and otherwise reads the argument with its flag set. Help text and
 * name come from a string table built at class load.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Command;
import com.elrorio.inet.protocol.CommandCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec for String Argument commands.
 */
public final class StringArgCommandCodec implements CommandCodec {
   public String getName() {
      return strings[2];
   }

   public Class getCommandClass() {
      return StringArgCommandMessage.class;
   }

   public String getHelp() {
      return strings[1];
   }

   public boolean isFeature() {
      return false;
   }

   /**
    * Writes the command name followed by its argument.
    */
   public void write(Command aCommand, OutputStream out) throws IOException {
      // Casts without checking first, so passing any other command type throws ClassCastException.
      StringArgCommandMessage command = (StringArgCommandMessage) aCommand;
      
      CodecIo.write(getName(), strings[0], false, false, out);
      // The value is written with the last flag true, unlike the name.
      CodecIo.write(command.getValue(), strings[0], false, true, out);
   }

   /**
    * Reads the command name and its argument; returns <code>null</code>
    * if the name does not match.
    */
   public Command read(Session aConnection, InputStream in) throws IOException {
      // The name is read with the flag false, matching how write sends it.
      String command = CodecIo.read(in, false, strings[0]);

      // The comparison ignores case; on a mismatch the argument is never read.
      if (!command.equalsIgnoreCase(getName()))
         return null;

      // The argument is read with the flag true, matching the flag used when the value is written.
      String argument = CodecIo.read(in, true, strings[0]);
      Command result = new StringArgCommandMessage(aConnection, argument);
      return result;
   }

   private static final String[] strings;
   private static char[] decodeChars(String encodedChars)
   {
      char[] pChars = encodedChars.toCharArray();
      switch(pChars.length)
      {
         case 1:
      pChars[0] ^= 0x59;
         default:
      break;
      }
      return pChars;
   }
   private static String decodeString(char[] pChars)
   {
      // Each character is XORed with one of five keys chosen by index modulo five.
      for (int i = 0, n = pChars.length; i < n; ++i)
      {
         switch(i % 5)
         {
         case 0:
            pChars[i] ^= 0x60;
            break;
         case 1:
            pChars[i] ^= 0x1e;
            break;
         case 2:
            pChars[i] ^= 0x39;
            break;
         case 3:
            pChars[i] ^= 0x71;
            break;
         default:
            pChars[i] ^= 0x59;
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
         decodeString(decodeChars(""))
      };
   }
}
