/*
 * Stores a License as a signed text file. write joins product, owner, type, host and expiration
 * date, each followed by the separator held in `empty`, signs the encoded text with the Signer,
 * and appends the signature as hex. read loads the whole file, splits it on the same separator,
 * rebuilds the License, formats it again and checks the signature against the stored hex. A null
 * host or date is written as a marker string and turned back into null on reading. Any parsing or
 * verification failure becomes a LicenseException carrying the original message.
 */
package com.elrorio.inet.mft.management.licensing;

import com.elrorio.Signer;
import com.elrorio.SignatureProvider;
import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.Event;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LicenseFile implements LicenseStorage {

   private final static String empty = "";
   private final static String verifyMessage = xorDecode(xorChars(""));
   private final static String nullHost = xorDecode(xorChars(""));
   private final static String dateFormat = xorDecode(xorChars(""));
   private final static String nullDate = xorDecode(xorChars(""));
   private final static String charset = xorDecode(xorChars(""));

   private final File file;
   private final Signer signer;

   public LicenseFile(File file, Signer signer) {
      Assert.notNull(file);
      this.file = file;
      Assert.notNull(signer);
      this.signer = signer;
   }

   public LicenseFile(String fileName, PublicKey publicKey, PrivateKey privateKey) {
      this(new File(fileName), new SignatureProvider(publicKey, privateKey));
   }

   // Writes the license fields followed by their hex-encoded signature.
   public void write(License license) throws IOException {
      boolean enforceAsserts = License.flag;
      String log = formatLicense(license);
      // The signature covers exactly the formatLicense text, so parseLicense must rebuild an
      // identical string. Any change here to field order, separator, markers or date format must
      // also be made there.
      byte[] signedLog = signer.sign(StringTools.encode(log, charset));
      OutputStream os = new FileOutputStream(file);
      try {
         // Because the formatted text ends with the separator, the appended hex signature becomes
         // the sixth field, parts[5], once the file is split.
         os.write(StringTools.encode(log + HexFormat.formatData(signedLog), charset));
      } finally {
         IOTools.close(os);
      }
      if (enforceAsserts) {
         ++Event.counter;
      }
   }

   public License read() throws IOException {
      boolean enforceAsserts = License.flag;
      FileInputStream is = new FileInputStream(file);
      // The buffer is sized from the file length at this moment, cast to int.
      byte[] buf = new byte[(int) this.file.length()];
      License license;
      try {
         IOTools.read(buf, is);
         // Parsing happens inside the try so the stream is closed even when parsing throws.
         license = parseLicense(StringTools.decode(buf, charset));
      } finally {
         IOTools.close(is);
      }
      if (Event.counter != 0) {
         License.flag = !enforceAsserts;
      }
      return license;
   }

   private String formatLicense(License license) {
      StringBuffer buffer = new StringBuffer();
      buffer
              .append(license.getProduct())
              .append(empty)
              .append(license.getOwner())
              .append(empty)
              .append(license.getType())
              .append(empty)
              .append((license.getHost() != null) ? license.getHost() : nullHost)
              .append(empty)
              .append((license.getExpirationDate() != null) ? new SimpleDateFormat(dateFormat).format(license.getExpirationDate()) : nullDate)
              .append(empty);
      return buffer.toString();
   }

   // Parses the license fields and verifies the trailing signature against them.
   private License parseLicense(String content) throws LicenseException {
      Assert.isValidString(content);
      try {
         // Input with fewer than six parts throws ArrayIndexOutOfBoundsException, which the catch
         // turns into a LicenseException.
         String[] parts = StringTools.split(content, empty, false);
         String product = parts[0];
         String owner = parts[1];
         String type = parts[2];
         // The null markers are compared with equalsIgnoreCase, so any letter case of the marker
         // reads back as null.
         String host = (!parts[3].equalsIgnoreCase(nullHost)) ? parts[3] : null;
         String expirationDate = parts[4];
         Date date = (!expirationDate.equalsIgnoreCase(nullDate)) ? new SimpleDateFormat(dateFormat).parse(expirationDate) : null;
         String sign = parts[5];
         License license = new License(product, owner, type, host, date);
         // The check re-encodes the rebuilt fields instead of using the raw file bytes, so a
         // mismatch in any field or in the hex signature makes signer.verify return false.
         Assert.isTrue(signer.verify(StringTools.encode(formatLicense(license), charset), HexFormat.parseData(sign)), verifyMessage);
         return license;
      } catch (Exception e) {
         // Only the message is passed on, and the original exception is not kept as the cause.
         throw new LicenseException(e.getMessage());
      }
   }

   // First step of string decoding: single-character strings get an extra XOR.
   private static char[] xorChars(String value) {
      char[] result = value.toCharArray();
      if (result.length == 1) {
         // Combined with the 0x7d used at index 0 in xorDecode, a one-character input ends up
         // XORed with 0x06 ^ 0x7d = 0x7B.
         result[0] ^= 0x6;
      }
      return result;
   }

   // Second step of string decoding: XOR with a repeating five-value key.
   private static String xorDecode(char[] chars) {
      for (int i = 0, l = chars.length; i < l; i++) {
         chars[i] ^= ((i % 5 == 0)
                 ? 0x7d
                 : (i % 5 == 1)
                 ? 0x3b
                 : (i % 5 == 2)
                 ? 0x60
                 : (i % 5 == 3)
                 ? 0x29
                 : 0x6);
      }
      return new String(chars).intern();
   }
}
