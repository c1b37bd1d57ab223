package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

/**
 * Command with a byte array as a parameter.
 */
public final class ByteArrayArgCommand extends AbstractByteArrayCommand {
   private static final String suffix;
   private static char[] decodeChars(String encodedChars)
   {
      char[] pChars = encodedChars.toCharArray();
      switch(pChars.length)
      {
         case 1:
      pChars[0] ^= 0x1e;
         default:
      break;
      }
      return pChars;
   }
   private static String decodeString(char[] pChars)
   {
      for (int i = 0, n = pChars.length; i < n; ++i)
      {
         switch(i % 5)
         {
         case 0:
            pChars[i] ^= 0x59;
            break;
         case 1:
            pChars[i] ^= 0x3d;
            break;
         case 2:
            pChars[i] ^= 0x4b;
            break;
         case 3:
            pChars[i] ^= 0x53;
            break;
         default:
            pChars[i] ^= 0x1e;
            break;
         }
      }
      return new String(pChars).intern();
   }
   static
   {
      suffix = decodeString(decodeChars(""));
   }

   private final byte[] data;

   /**
    * Creates an instance of the command with specified parameters.
    * @param aConnection the <code>Session</code> that received the command
    * @param aCommandId ID of current command
    * @param aByteArray byte array passed on initialization
    */
   public ByteArrayArgCommand(Session aConnection, long aCommandId, byte[] aPrefix, boolean isResetPrefix, byte[] aByteArray) {
      super(aConnection, aCommandId, aPrefix, isResetPrefix);
      Assert.notNull(aByteArray);
      data = aByteArray;
   }

   /**
    * Returns the byte array passed on initialization.
    * @return passed byte array
    */
   public byte[] getData() {
      return data;
   }

   @Override
   public String getParametersString() {
      return super.getParametersString() + suffix + new HexFormat().format(data, 0, dumpLength(data.length));
   }

   @Override
   protected void accept(EventHandler visitor) {
      ((ByteArrayVisitor) visitor).visit(this);
   }
}
