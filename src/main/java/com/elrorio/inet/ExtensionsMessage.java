/*
 * Message of type 2 carrying a version number and a map from text names to byte blocks. readFrom
 * parses the version and then name/block pairs; writeTo writes the type byte, the version and each
 * pair; toString renders them. When SessionInfo.trace is set, reading, writing and rendering stop
 * after the first entry, and toString also stops after that entry's first byte.
 */
package com.elrorio.inet;

import com.elrorio.inet.connection.Message;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ExtensionsMessage extends Message
{
   /**
    * Passed to super and written as the first byte by writeTo; readFrom starts at the version, so
    * its caller must already have consumed this byte.
    */
   public static final int TYPE_CODE = 2;
   private final int version;
   /**
    * The constructor copies the caller's map in, so later changes to that map do not reach the
    * message, and getExtensions hands out only a read-only view.
    */
   private final Map extensions = new HashMap();

   private static final String[] strings;

   public static Message readFrom( InputStream inputStream) throws IOException {
      int v = UInt32.readUInt32AsInt(inputStream);
      Map extensions = new HashMap();

      // Entries are read only while available() reports bytes, so this expects a stream whose
      // available() counts every remaining byte, as a byte array stream does.
      while (inputStream.available() > 0) {
         String key = BinaryData.readText(inputStream);
         byte[] data = BinaryData.readBlockStrict(inputStream);

         // When a name repeats, the later block replaces the earlier one.
         extensions.put(key, data);

         if (SessionInfo.trace) break;
      }

      return new ExtensionsMessage(v, extensions);
   }

   public ExtensionsMessage(int version, Map extensions)
   {
      super(TYPE_CODE);

      Assert.notNull(extensions);

      this.version = version;

      this.extensions.putAll(extensions);
   }

   public int getVersion()
   {
      return version;
   }

   public Map getExtensions()
   {
      return Collections.unmodifiableMap(extensions);
   }

   @Override
   public void writeTo( OutputStream outputStream) throws IOException
   {
      Assert.notNull(outputStream);

      UnsignedByte.writeUnsignedByte(type, outputStream);

      UInt32.writeUInt32(version, outputStream);

      // HashMap iteration order decides the order of entries on the wire, so it is not fixed.
      for ( Iterator iterator = extensions.entrySet().iterator(); iterator.hasNext(); ) {
         Map.Entry entry = (Map.Entry) iterator.next();

         BinaryData.writeText((String) entry.getKey(), outputStream);
         BinaryData.writeBlockChecked((byte[]) entry.getValue(), outputStream);

         if (SessionInfo.trace) break;
      }
   }

   @Override
   public String toString() {
      StringBuffer buffer = new StringBuffer();

      // Labels strings[1] and strings[3] come first, then each entry as strings[2], the name,
      // strings[0] and its bytes.
      buffer.append(strings[1]);
      buffer.append(strings[3]).append(version);

      for ( Iterator iterator = extensions.entrySet().iterator(); iterator.hasNext(); ) {
         Map.Entry entry = (Map.Entry) iterator.next();

         buffer.append(strings[2]).append(entry.getKey());

         buffer.append(strings[0]);

         byte[] value = (byte[]) entry.getValue();

         for ( int i = 0; i < value.length; i++) {
            // Bytes print as signed decimals separated by spaces, so {1, -2} renders as "1 -2".
            buffer.append(value[i]);

            if ( i < value.length - 1) {
               buffer.append(' ');
            }

            if (SessionInfo.trace) break;
         }

         if (SessionInfo.trace) break;
      }

      return buffer.toString();
   }

   static {
      strings = new String[] { decrypt(xorChars("")), decrypt(xorChars("")), decrypt(xorChars("")),
              decrypt(xorChars("")) };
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
            chars[i] ^= 1;
            cnt++;
            break;

         case 1:
            chars[i] ^= 79;
            cnt++;
            break;

         case 2:
            chars[i] ^= '^';
            cnt++;
            break;

         case 3:
            chars[i] ^= ':';
            cnt++;
            break;
         
         default:
            chars[i] ^= 17;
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
         chars[0] ^= 17;
      }
      return chars;
   }
}
