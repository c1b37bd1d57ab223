/*
 * Message of type 10 carrying a request id, a handle byte block and a SessionInfo attribute set.
 * readFrom reads the id, handle and attributes in that order. writeTo lets super write the header
 * and then appends the handle block and the attributes. accept passes the message to a
 * MessageVisitor4 and returns the visitor's result.
 */
package com.elrorio.inet;

import com.elrorio.inet.connection.Message;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HandleAttributesMessage extends Message implements MessageVisitable
{
   public static final int TYPE_CODE = 10;
   private final byte[] handle;
   private final SessionInfo attrs;

   private static final String[] strings;

   public static Message readFrom( InputStream input) throws IOException {
      // Unsigned 32-bit id read into a long. It is set after construction because the constructor
      // does not take it.
      long count = UInt32.readUInt32Safe(input);
      byte[] b = BinaryData.readBlockStrict(input);
      SessionInfo attrs = SessionInfo.read(input);
      Message message = new HandleAttributesMessage( b, attrs);

      message.setRequestId(count);
      return message;
   }

   public HandleAttributesMessage(byte[] handle, SessionInfo attrs) {
      super( TYPE_CODE);

      Assert.notNull(handle);
      Assert.notNull(attrs);

      // Stored without copying and returned as is by getHandle, so changes callers make to the
      // array show up in this message.
      this.handle = handle;
      this.attrs = attrs;
   }

   public byte[] getHandle() {
      return handle;
   }

   public SessionInfo getAttrs() {
      return attrs;
   }

   @Override
   public void writeTo( OutputStream outputStream) throws IOException {
      // The handle block and attributes follow the header in the same order readFrom reads them.
      super.writeTo(outputStream);

      BinaryData.writeBlockChecked(handle, outputStream);

      attrs.write(outputStream);
   }

   public Message accept( MessageVisitor4 messageVisitor) throws IOException {
      Assert.notNull(messageVisitor);

      return messageVisitor.visit(this);
   }

   @Override
   public String toString() {
      boolean trace = SessionInfo.trace;
      StringBuffer buffer = new StringBuffer();

      buffer.append(strings[0]);
      buffer.append(strings[1]);

      // Handle bytes print as signed decimals separated by spaces; with trace set, only the first
      // byte prints.
      for ( int i = 0; i < handle.length; i++) {
         buffer.append(handle[i]);

         if ( i < handle.length - 1 ) {
            buffer.append(' ');
         }

         if (trace) break;
      }

      buffer.append(strings[2]).append(attrs);

      return buffer.toString();
   }

   static {
      strings = new String[] { decrypt(xorChars("")), decrypt(xorChars("")), decrypt(xorChars("")) };
   }
   
   /**
    * XORs each char in place with a key cycling through five values and interns the result.
    */
   private static String decrypt( char[] chars)
   {
      int cnt = 0;

      for ( int i = 0; chars.length > i; i++ )
      {
         switch (cnt)
         {
         case 0:
            chars[i] ^= 12;
            cnt++;
            break;

         case 1:
            chars[i] ^= '*';
            cnt++;
            break;

         case 2:
            chars[i] ^= '@';
            cnt++;
            break;

         case 3:
            chars[i] ^= '8';
            cnt++;
            break;
         
         default:
            chars[i] ^= 106;
            cnt = 0;
         }
      }
      return new String(chars).intern();
   }

   private static char[] xorChars( String str)
   {
      char[] chars = str.toCharArray();

      if ( chars.length == 1 )
      {
         chars[0] ^= 106;
      }
      return chars;
   }
}
