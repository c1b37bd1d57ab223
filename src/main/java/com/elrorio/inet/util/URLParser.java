/*
 * Splits a URL string into protocol, an optional authority part, host, port, path, file name,
 * query and fragment, storing each in a field read through getters. parse clears every field and
 * then cuts pieces off a working copy from left to right, first the protocol, then the server
 * part, then the fragment and query from the rest. When no colon follows the host, the port comes
 * from the protocols table, or is -1 when the protocol is not listed. Any exception along the way
 * is reported as a MalformedURLException.
 */
package com.elrorio.inet.util;

import java.net.MalformedURLException;
import java.util.Properties;

public class URLParser {
   String whole = null;
   String server = null;
   int port = -1;
   String path = null;
   String file = null;
   String authority = null;
   String protocol = null;
   String query = null;
   String reference = null;
   /**
    * Public and mutable; maps protocol names to default port numbers held as strings, and is
    * looked up with the lowercased protocol.
    */
   public static Properties protocols;
   private static final String[] stringTable = new String[]{unmaskString(toMaskedChars("")), unmaskString(toMaskedChars("")), unmaskString(toMaskedChars("")), unmaskString(toMaskedChars("")), unmaskString(toMaskedChars("")), unmaskString(toMaskedChars("")), unmaskString(toMaskedChars("")), unmaskString(toMaskedChars("")), unmaskString(toMaskedChars("")), unmaskString(toMaskedChars("")), unmaskString(toMaskedChars("")), unmaskString(toMaskedChars("")), unmaskString(toMaskedChars(""))};

   /**
    * Parses at once, so a parser exists only for input that parse accepted.
    */
   public URLParser(String url) throws MalformedURLException {
      this.parse(url);
   }

   // Default ports per protocol
   static {
      protocols = new Properties();
      protocols.put(unmaskString(toMaskedChars("")), unmaskString(toMaskedChars("")));
      protocols.put(unmaskString(toMaskedChars("")), unmaskString(toMaskedChars("")));
      protocols.put(unmaskString(toMaskedChars("")), unmaskString(toMaskedChars("")));
      protocols.put(unmaskString(toMaskedChars("")), unmaskString(toMaskedChars("")));
   }

   /**
    * Clearing first keeps a reused parser from carrying values over from a previous URL.
    */
   public void parse(String url) throws MalformedURLException {
      this.whole = null;
      this.server = null;
      this.port = -1;
      this.path = null;
      this.file = null;
      this.authority = null;
      this.protocol = null;
      this.query = null;
      this.reference = null;

      try {
         this.whole = new String(url);
         String tmp = new String(url);
         int index = tmp.indexOf(stringTable[0]);
         if (index == -1) {
            throw new MalformedURLException(stringTable[2]);
         }

         // Lowercased before the default-port lookup, so the stored protocol is always lowercase.
         this.protocol = tmp.substring(0, index).toLowerCase();
         tmp = tmp.substring(index + 1);

         while(tmp.startsWith("")) {
            tmp = tmp.substring(1);
         }

         boolean noFile = false;
         index = tmp.indexOf("");
         String server = new String(tmp);
         if (index > 0) {
            server = tmp.substring(0, index);
            tmp = tmp.substring(index);
         } else {
            noFile = true;
         }

         index = server.lastIndexOf("");
         if (index > 0) {
            this.authority = server.substring(0, index);
            server = server.substring(index + 1);
         }

         // An explicit port follows the first colon. Example: a server part of host:8080 gives
         // host and 8080; host:abc throws NumberFormatException, which the catch turns into
         // MalformedURLException.
         index = server.indexOf(58);
         if (index > -1) {
            this.server = server.substring(0, index);
            this.port = Integer.parseInt(server.substring(index + 1));
         } else {
            this.server = server;
            // Example: a protocol not in the table leaves the port at -1.
            String portNumber = (String)protocols.get(this.protocol);
            if (portNumber != null) {
               this.port = Integer.parseInt(portNumber);
            } else {
               this.port = -1;
            }
         }

         // Without a file part the path is empty and file, query and reference stay null.
         if (noFile) {
            this.path = new String("");
         } else {
            // The fragment is cut off before the query, so a '?' inside the fragment is not read
            // as a query. Example: /a/b.html?x=1#top gives reference top, query x=1, path
            // /a/b.html and file b.html.
            index = tmp.indexOf(35);
            if (index > -1) {
               this.reference = tmp.substring(index + 1);
               tmp = tmp.substring(0, index);
            }

            index = tmp.indexOf(63);
            if (index > -1) {
               this.query = tmp.substring(index + 1);
               tmp = tmp.substring(0, index);
            }

            // The path keeps the whole remaining text including the file name; file is set only
            // when text follows the last slash, so /a/ leaves file null.
            index = tmp.lastIndexOf(47);
            String path;
            if (index == 0) {
               this.path = new String(tmp);
               path = tmp.substring(index + 1);
               if (path.length() > 0) {
                  this.file = new String(path);
               }
            } else if (index != -1) {
               this.path = new String(tmp);
               path = tmp.substring(index + 1);
               if (path.length() > 0) {
                  this.file = new String(path);
               }
            } else {
               // With no slash the whole remaining text becomes the path and file stays null.
               this.path = new String(tmp);
            }
         }
      } catch (Exception e) {
         // Every failure, including the one thrown above for a missing separator, ends up with
         // entry 1 as its message, so entry 2 never reaches the caller.
         throw new MalformedURLException(stringTable[1]);
      }
   }

   /**
    * Prints each parsed field after its label from the table, between two separator lines.
    */
   private static void debug(URLParser parser) {
      System.out.println(stringTable[9]);
      System.out.println(stringTable[3] + parser.getURLString());
      System.out.println(stringTable[11] + parser.getProtocol());
      System.out.println(stringTable[5] + parser.getHost());
      System.out.println(stringTable[4] + parser.getPort());
      System.out.println(stringTable[12] + parser.getAuthority());
      System.out.println(stringTable[6] + parser.getPath());
      System.out.println(stringTable[10] + parser.getFile());
      System.out.println(stringTable[7] + parser.getQuery());
      System.out.println(stringTable[8] + parser.getReference());
      System.out.println(stringTable[9]);
   }

   public String getHost() {
      return this.server;
   }

   public int getPort() {
      // -1 when the URL has no explicit port and its protocol has no default in the table.
      return this.port;
   }

   public String getPath() {
      return this.path;
   }

   public String getFile() {
      return this.file;
   }

   public String getAuthority() {
      return this.authority;
   }

   public String getProtocol() {
      return this.protocol;
   }

   public String getQuery() {
      return this.query;
   }

   public String getReference() {
      return this.reference;
   }

   public String getURLString() {
      // The input string exactly as given to parse, before any splitting.
      return this.whole;
   }

   // First step of decoding a string table entry
   private static char[] toMaskedChars(String str) {
      char[] buff = str.toCharArray();
      if (buff.length == 1) {
         // Single-character strings get an extra XOR with 11; longer strings are unchanged here.
         buff[0] = (char)(buff[0] ^ 11);
      }

      return buff;
   }

   // Second step of decoding: XOR with a repeating five-value key
   private static String unmaskString(char[] buff) {
      char[] cArr = buff;
      int length = buff.length;

      // Decodes in place with this class's five key values, repeating every five characters.
      for(int i = 0; i < length; ++i) {
         switch(i % 5) {
         case 0:
            cArr[i] = (char)(cArr[i] ^ 2);
            break;
         case 1:
            cArr[i] = (char)(cArr[i] ^ 101);
            break;
         case 2:
            cArr[i] = (char)(cArr[i] ^ 'F');
            break;
         case 3:
            cArr[i] = (char)(cArr[i] ^ 'G');
            break;
         default:
            cArr[i] = (char)(cArr[i] ^ 11);
         }
      }

      return (new String(cArr)).intern();
   }
}
