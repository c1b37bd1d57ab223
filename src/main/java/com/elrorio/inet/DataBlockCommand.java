package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

/**
 * Command used to send a data block at a given offset.
 */
public class DataBlockCommand extends AbstractDataCommand {
   private final byte[] data;
   private final long offset;
   private final int length;

   /**
    * Creates new command with specified parameters.
    * @param session the session to handle this event
    * @param id data block id
    * @param data the data block as an array of bytes
    * @param offset offset to start with
    * @param length length of data block
    */
   public DataBlockCommand(Session session, long id, byte[] data, long offset, int length) {
      super(session, id);

      Assert.notNull(data);
      this.data = data;

      Assert.greaterOrEqual(offset, 0L, strings[6]);
      this.offset = offset;

      Assert.greaterOrEqual(length, 0L, strings[5]);
      this.length = length;
   }

   /**
    * Creates new command with specified parameters and a generated id.
    * @param session the session to handle this event
    * @param data the data block as an array of bytes
    * @param offset offset to start with
    * @param length length of data block
    */
   public DataBlockCommand(Session session, byte[] data, long offset, int length) {
      this(session, nextId(session), data, offset, length);
   }

   /**
    * Returns the data itself.
    * @return data
    */
   public byte[] getData() {
      return data;
   }

   /**
    * Returns offset to start the data transfer with.
    * @return the data's offset
    */
   public long getOffset() {
      return offset;
   }

   /**
    * Returns the length of the data block.
    * @return the length
    */
   public int getLength() {
      return length;
   }

   @Override
   public String getName() {
      return strings[0];
   }

   @Override
   public String getParametersString() {
      return strings[1] + id + strings[2] + HexFormat.formatData(data) + strings[3] + offset + strings[4] + length;
   }

   @Override
   protected void accept(EventHandler visitor) {
      ((DataVisitor) visitor).visit(this);
   }

   private static final String[] strings;
   private static char[] decodeChars(String encodedChars)
   {
      char[] pChars = encodedChars.toCharArray();
      switch(pChars.length)
      {
         case 1:
      pChars[0] ^= 0xb;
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
            pChars[i] ^= 0x5;
            break;
         case 1:
            pChars[i] ^= 0x6b;
            break;
         case 2:
            pChars[i] ^= 0x7d;
            break;
         case 3:
            pChars[i] ^= 0x46;
            break;
         default:
            pChars[i] ^= 0xb;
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
         decodeString(decodeChars("")),
         decodeString(decodeChars("")),
         decodeString(decodeChars("")),
         decodeString(decodeChars(""))
      };
   }
}
