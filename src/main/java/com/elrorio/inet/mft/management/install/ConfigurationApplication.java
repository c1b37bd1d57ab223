/*
 * Command-line tool that takes a host, port and password, builds one ManagerConfiguration and
 * writes it to two files, the first with timeout 600000 and the second with 300000. Arguments go
 * into the shared static CMD before any option is read, and a parse failure prints a usage line
 * and exits with status 0. A RuntimeException while building or writing prints the same usage
 * line. Any other throwable prints a message with its text, so main never rethrows.
 */
package com.elrorio.inet.mft.management.install;

import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerConfigurationFile;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.event.Event;

public final class ConfigurationApplication {

   private static final String MANAGER_CONFIG_FILE = xorDecode(xorChars(""));
   private static final String CLIENT_CONFIG_FILE = xorDecode(xorChars(""));

   private static final int DEFAULT_CLIENT_TIMEOUT = 300000;
   private static final int DEFAULT_MANAGER_TIMEOUT = 600000;

   private static final PairOption HOST_OPT = new PairOption(xorDecode(xorChars("")), xorDecode(xorChars("")), true, Integer.MAX_VALUE);
   private static final PairOption PORT_OPT = new PairOption(xorDecode(xorChars("")), xorDecode(xorChars("")), true, Integer.MAX_VALUE);
   private static final PairOption PASSWORD_OPT = new PairOption(xorDecode(xorChars("")), xorDecode(xorChars("")), true, Integer.MAX_VALUE);
   /**
    * CMD is static and shared, so setCommandLineOptions must load the arguments into it before
    * main asks for any option value.
    */
   private static final CommandLine CMD = new CommandLine(new Option[]{
           HOST_OPT,
           PORT_OPT,
           PASSWORD_OPT
   });

   private static final String[] decodedStrings;

   static {
      String[] decoded = new String[2];
      decoded[0] = xorDecode(xorChars(""));
      decoded[1] = xorDecode(xorChars(""));
      decodedStrings = decoded;
   }

   public static void main(final String[] args) {
      int enforceAsserts = SleepAction.counter;
      setCommandLineOptions(args);
      try {
         ManagerConfiguration configuration = new ManagerConfiguration(
                 CMD.getOptionValue(HOST_OPT),
                 Integer.parseInt(CMD.getOptionValue(PORT_OPT)),
                 CMD.getOptionValue(PASSWORD_OPT),
                 DEFAULT_MANAGER_TIMEOUT,
                 false
         );
         new ManagerConfigurationFile(MANAGER_CONFIG_FILE, null).write(configuration);
         // The same configuration object is changed in place, so the second file repeats host,
         // port and password and differs only in timeout; the first write must come before this
         // change or both files would get 300000.
         configuration.setConnectionTimeout(DEFAULT_CLIENT_TIMEOUT);
         new ManagerConfigurationFile(CLIENT_CONFIG_FILE, null).write(configuration);
      } catch (RuntimeException e) {
         System.out.println(decodedStrings[0] + ConfigurationApplication.class + " " + CMD);
      } catch (Throwable e) {
         System.out.println(decodedStrings[1] + e.getMessage());
      }
      if (enforceAsserts != 0) {
         Event.counter++;
      }
   }

   private static void setCommandLineOptions(final String[] args) {
      try {
         CMD.setArguments(args);
      } catch (RuntimeException e) {
         System.out.println(decodedStrings[0] + ConfigurationApplication.class + " " + CMD);
         // Exiting here keeps main from reading option values out of a CommandLine whose arguments
         // failed to load.
         System.exit(0);
      }
   }

   // First step of string decoding: single-character strings get an extra XOR.
   private static char[] xorChars(String value) {
      char[] result = value.toCharArray();
      // Index 0 is XORed again with 0x58 in xorDecode, so a one-character input ends up XORed with
      // 0x45 ^ 0x58 = 0x1D overall.
      if (result.length == 1) {
         result[0] ^= 0x45;
      }
      return result;
   }

   // Second step of string decoding: XOR with a repeating five-value key.
   private static String xorDecode(char[] chars) {
      for (int i = 0, l = chars.length; i < l; i++) {
         // The key value depends on i % 5: for example index 7 gives 7 % 5 = 2 and uses 0x21. An
         // empty array skips the loop and yields an empty string.
         chars[i] ^= ((i % 5 == 0)
                 ? 0x58
                 : (i % 5 == 1)
                 ? 0x7e
                 : (i % 5 == 2)
                 ? 0x21
                 : (i % 5 == 3)
                 ? 0x4d
                 : 0x45);
      }
      // intern returns the JVM's shared instance of the resulting string.
      return new String(chars).intern();
   }
}
