/*
 * Command-line tool that generates a key pair and saves it to two files named from one output
 * path. After loading arguments (exit status 1 on failure), it registers the Bouncy Castle
 * provider and gets a KeyPairGenerator for the algorithm named on the command line, from the
 * provider named by strings[0]. It writes the pair to a PKCS8 file at the output path plus
 * strings[2], then the public key to an SSH public key file at the output path plus strings[3].
 * Any failure prints strings[1] with the exception message.
 */
package com.elrorio.inet.mft.management.licensing;

import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.keystore.KeyPairRecord;
import com.elrorio.util.keystore.PKCS8KeyPairFile;
import com.elrorio.util.keystore.PublicKeyRecord;
import com.elrorio.util.keystore.SshPublicKeyFile;

import java.io.File;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public final class LicenseKeyGenerator {

   private static final PairOption algorithmOption = new PairOption(xorDecode(xorChars("")), xorDecode(xorChars("")), true, Integer.MAX_VALUE);
   private static final PairOption outputOption = new PairOption(xorDecode(xorChars("")), xorDecode(xorChars("")), true, Integer.MAX_VALUE);

   private static final CommandLine commandLine = new CommandLine(new Option[]{
           algorithmOption,
           outputOption
   });

   private static final String[] strings = {
    xorDecode(xorChars("")), xorDecode(xorChars("")), xorDecode(xorChars("")), xorDecode(xorChars("")), xorDecode(xorChars(""))};

   public static void generate(String[] args) {
      parseArguments(args);
      // Security.addProvider appends the provider and returns -1 without adding it again if a
      // provider of that name is already installed.
      Security.addProvider(new BouncyCastleProvider());
      try {
         KeyPairGenerator generator = KeyPairGenerator.getInstance(commandLine.getOptionValue(algorithmOption), strings[0]);
         // The generator is never initialized, so key size and parameters are the provider's
         // defaults for the algorithm.
         KeyPair pair = generator.generateKeyPair();
         String outPath = commandLine.getOptionValue(outputOption);
         // The suffix is appended straight to the output path with no separator. This PKCS8 file
         // is written before the SSH file, so if the second write fails the first file stays on
         // disk.
         PKCS8KeyPairFile keystore = new PKCS8KeyPairFile(new File(outPath + strings[2]));
         keystore.setKeyPair(new KeyPairRecord(pair));
         SshPublicKeyFile sshPublicKeyRing = new SshPublicKeyFile(new File(outPath + strings[3]));
         sshPublicKeyRing.setPublicKey(new PublicKeyRecord(pair.getPublic()));
      } catch (Throwable e) {
         System.out.println(strings[1] + e.getMessage());
      }
   }

   private static void parseArguments(String[] args) {
      try {
         commandLine.setArguments(args);
      } catch (Throwable e) {
         System.out.println(strings[4] + LicenseKeyGenerator.class + " " + commandLine);
         // This tool exits with status 1 on bad arguments, whereas the other command-line classes
         // here exit with 0.
         System.exit(1);
      }
   }

   // First step of string decoding: single-character strings get an extra XOR.
   private static char[] xorChars(String value) {
      char[] result = value.toCharArray();
      if (result.length == 1) {
         // Combined with the 0x5a applied at index 0 in xorDecode, a one-character input ends up
         // XORed with 0x48 ^ 0x5a = 0x12.
         result[0] ^= 0x48;
      }
      return result;
   }

   // Second step of string decoding: XOR with a repeating five-value key.
   private static String xorDecode(char[] chars) {
      for (int i = 0, l = chars.length; i < l; i++) {
         chars[i] ^= ((i % 5 == 0)
                 ? 0x5a
                 : (i % 5 == 1)
                 ? 0x34
                 : (i % 5 == 2)
                 ? 0x15
                 : (i % 5 == 3)
                 ? 0x25
                 : 0x48);
      }
      return new String(chars).intern();
   }
}
