/*
 * Deletes a whole domain from the command line. main parses the arguments into the static CMD,
 * createCommand reads the domain and builds an instance, and main calls execute. process prints a
 * line before and after calling manager.deleteDomain. The help path prints usage and exits with
 * status 1 before any domain value is needed. A failure prints the error text, and main then
 * returns without calling System.exit.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class DeleteDomainCommand extends AbstractCommand {
  private static final PairOption DOMAIN_OPT = new PairOption(decryptString(xorString("")), decryptString(xorString("")), false, Integer.MAX_VALUE);
  private static final SingleOption HELP_OPT = new SingleOption(decryptString(xorString("")), false, Integer.MAX_VALUE);
  private static final CommandLine CMD = new CommandLine(new Option[] {DOMAIN_OPT, HELP_OPT});
  private final String domain;
  private static final String[] messages = new String[] { decryptString(xorString("")), decryptString(xorString("")), decryptString(xorString("")), decryptString(xorString("")), decryptString(xorString("")), decryptString(xorString("")), decryptString(xorString("")), decryptString(xorString("")), decryptString(xorString("")) };

  @SuppressWarnings({ "OverlyBroadCatchBlock" })
  public static void main(String[] args) {
    try {
      CMD.setArguments(args);

      if (CMD.isSet(HELP_OPT)) {
        printUsage();
        // Exiting here keeps createCommand from running, so asking for help never requires the
        // domain option.
        System.exit(1);
      }

      AbstractCommand command = createCommand();
      command.execute();
    } catch (Exception e) {
      System.out.println(messages[7] + e.getMessage());
    }
  }

  private static void printUsage() {
    System.out.println(messages[0]);
    System.out.println();
    System.out.println(messages[2]);
    System.out.println();
    System.out.println(messages[3]);
    System.out.println(messages[1]);
  }

  private static AbstractCommand createCommand() throws Exception {
    String domain = getStringValue(CMD, DOMAIN_OPT, messages[8]);
    return new DeleteDomainCommand(getConfigFile(), domain);
  }

  public DeleteDomainCommand(String configFile, String domain) throws ManagerException {
    super(configFile);
    this.domain = domain;
  }

  @Override
  protected void process() throws Exception {
    // The before and after lines share the messages[4] + domain prefix and differ only in their
    // suffix.
    System.out.println(messages[4] + domain + messages[6]);
    manager.deleteDomain(domain);
    // Printed only when deleteDomain returns without throwing; otherwise the exception goes out of
    // process.
    System.out.println(messages[4] + domain + messages[5]);
  }

  private static char[] xorString(String string) {
    char[] chars = string.toCharArray();

    // Only an input of exactly one character is changed before decryptString decodes the array in
    // place.
    if (chars.length == 1) {
      chars[0] ^= 35;
    }

    return chars;
  }

  // Decodes an obfuscated string constant with a repeating five-value XOR key.
  private static String decryptString(char[] chars) {
    int count = chars.length;

    for (int i = 0; count > i; ++i) {
      chars[i] = (char) (chars[i] ^ ((i % 5 == 0) ? 98 : (i % 5 == 1) ? 15 : (i % 5 == 2) ? 102 : (i % 5 == 3) ? 109
          : 35));
    }

    return new String(chars).intern();
  }
}
