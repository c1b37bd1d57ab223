/*
 * Command-line entry that builds a License from options and writes it to disk through LicenseFile,
 * which signs it. generate first loads the arguments into the shared static commandLine, exiting
 * with status 0 if that fails. It then reads product, owner, type, host, expiration date and
 * prefix, and loads a key pair from the PKCS8 file named by the key-file option. Host and date
 * accept marker strings that become null. A RuntimeException prints usage, while other throwables,
 * such as a ParseException or an I/O failure, print their message.
 */
package com.elrorio.inet.mft.management.licensing;

import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.keystore.KeyPairRecord;
import com.elrorio.util.keystore.PKCS8KeyPairFile;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class LicenseGenerator {

   private static final String dateFormat = xorDecode(xorChars(""));
   private static final String defaultFileName = xorDecode(xorChars(""));
   private static final String nullHostMarker = xorDecode(xorChars(""));
   private static final String nullDateMarker = xorDecode(xorChars(""));

   private static final PairOption productOption = new PairOption(xorDecode(xorChars("")), xorDecode(xorChars("")), true, Integer.MAX_VALUE);
   private static final PairOption ownerOption = new PairOption(xorDecode(xorChars("")), xorDecode(xorChars("")), true, Integer.MAX_VALUE);
   private static final PairOption typeOption = new PairOption(xorDecode(xorChars("")), xorDecode(xorChars("")),
           true, Integer.MAX_VALUE);
   private static final PairOption hostOption = new PairOption(xorDecode(xorChars("")), xorDecode(xorChars("")),
           true, Integer.MAX_VALUE);
   private static final PairOption expirationOption = new PairOption(xorDecode(xorChars("")), xorDecode(xorChars("")),
           true, Integer.MAX_VALUE);
   private static final PairOption keyFileOption = new PairOption(xorDecode(xorChars("")), xorDecode(xorChars("")), true, Integer.MAX_VALUE);
   /**
    * Unlike the other options, prefixOption passes false here, and generate accepts a null or
    * empty value for it.
    */
   private static final PairOption prefixOption = new PairOption(xorDecode(xorChars("")), xorDecode(xorChars("")), false, Integer.MAX_VALUE);
   private static final CommandLine commandLine = new CommandLine(new Option[]{
           productOption,
           ownerOption,
           typeOption,
           hostOption,
           expirationOption,
           keyFileOption,
           prefixOption,
   });

   /**
    * strings[0] prefixes the usage line and strings[1] prefixes error messages.
    */
   private static final String[] strings = {xorDecode(xorChars("")), xorDecode(xorChars(""))};

   public static void generate(String[] args) {
      parseArguments(args);
      try {
         String product = commandLine.getOptionValue(productOption);
         String owner = commandLine.getOptionValue(ownerOption);
         String type = commandLine.getOptionValue(typeOption);
         // If the host option has no value, equalsIgnoreCase is called on null, and the resulting
         // NullPointerException ends in the usage branch.
         String host = parseHost();
         String prefix = commandLine.getOptionValue(prefixOption);
         // A date that does not match dateFormat raises the checked ParseException, which reaches
         // the Throwable branch and prints its message rather than usage.
         Date expirationDate = parseDate(expirationOption);
         License license = new License(product, owner, type, host, expirationDate);
         String keyFileName = commandLine.getOptionValue(keyFileOption);
         PKCS8KeyPairFile keyRing = new PKCS8KeyPairFile(new File(keyFileName));
         KeyPairRecord keyPair = keyRing.getKeyPair();
         String fileName = defaultFileName;
         // With a non-empty prefix p, the file name is p directly followed by defaultFileName,
         // because the empty literal adds nothing. A null or empty prefix keeps the default name.
         if (prefix != null && !prefix.equals("")) {
            fileName = prefix + "" + fileName;
         }
         // The name is not tied to any directory here, so if it is relative, java.io.File resolves
         // it against the working directory.
         LicenseFile licenseFile = new LicenseFile(fileName, keyPair.getPublic(), keyPair.getPrivate());
         licenseFile.write(license);
      } catch (RuntimeException e) {
         System.out.println(strings[0] + LicenseGenerator.class + " " + commandLine);
      } catch (Throwable e) {
         System.out.println(strings[1] + e.getMessage());
      }
   }

   private static void parseArguments(String[] args) {
      try {
         commandLine.setArguments(args);
      } catch (Exception e) {
         System.out.println(strings[0] + LicenseGenerator.class + " " + commandLine);
         // Exit status 0 is used even though argument parsing failed.
         System.exit(0);
      }
   }

   private static Date parseDate(Option option) throws ParseException {
      String dateString = commandLine.getOptionValue(option);
      // Comparing with equalsIgnoreCase means any letter case of the marker yields a null date.
      return !dateString.equalsIgnoreCase(nullDateMarker)
              ? new SimpleDateFormat(dateFormat).parse(dateString)
              : null;
   }

   private static String parseHost() {
      String optionValue = commandLine.getOptionValue(hostOption);
      return !optionValue.equalsIgnoreCase(nullHostMarker) ? optionValue : null;
   }

   // First step of string decoding: single-character strings get an extra XOR.
   private static char[] xorChars(String value) {
      char[] result = value.toCharArray();
      if (result.length == 1) {
         // Together with the 0x21 applied at index 0 in xorDecode, a one-character input ends up
         // XORed with 0x3b ^ 0x21 = 0x1A.
         result[0] ^= 0x3b;
      }
      return result;
   }

   // Second step of string decoding: XOR with a repeating five-value key.
   private static String xorDecode(char[] chars) {
      for (int i = 0, l = chars.length; i < l; i++) {
         chars[i] ^= ((i % 5 == 0)
                 ? 0x21
                 : (i % 5 == 1)
                 ? 0x10
                 : (i % 5 == 2)
                 ? 0x7
                 : (i % 5 == 3)
                 ? 0x1b
                 : 0x3b);
      }
      return new String(chars).intern();
   }
}
