/*
 * Deletes one group from a domain from the command line. main parses the arguments into the static
 * CMD, createCommand reads the domain and group names, and main calls execute. process first
 * checks through groupExists that the name is among the domain's groups, and calls
 * manager.deleteGroup only in that case. A missing group is reported with a message, not an
 * exception. The help path prints usage and exits with status 1, and other failures print
 * messages[4] followed by the exception text.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class DeleteGroupCommand extends AbstractCommand {
  private static final PairOption DOMAIN_OPT = new PairOption(decryptString(xorString("")), decryptString(xorString("")), false, Integer.MAX_VALUE);
  private static final PairOption GROUP_OPT = new PairOption(decryptString(xorString("")), decryptString(xorString("")), false, Integer.MAX_VALUE);
  private static final SingleOption HELP_OPT = new SingleOption(decryptString(xorString("")), false, Integer.MAX_VALUE);
  private static final CommandLine CMD = new CommandLine(new Option[] {DOMAIN_OPT, GROUP_OPT, HELP_OPT});
  private final String domain;
  private final String group;
  private static final String[] messages = new String[] {decryptString(xorString("")), decryptString(xorString("")), decryptString(xorString("")), decryptString(xorString("")), decryptString(xorString("")), decryptString(xorString("")), decryptString(xorString("")), decryptString(xorString("")), decryptString(xorString("")), decryptString(xorString("")), decryptString(xorString("")), decryptString(xorString(""))};

  @SuppressWarnings({"OverlyBroadCatchBlock"})
  public static void main(String[] args) {
    try {
      CMD.setArguments(args);

      if (CMD.isSet(HELP_OPT)) {
        printUsage();
        // The exit comes before createCommand, so help works without the domain or group options.
        System.exit(1);
      }

      AbstractCommand command = createCommand();
      command.execute();
    } catch (Exception e) {
      // Covers every exception in the try, including argument errors, and main then returns
      // normally.
      System.out.println(messages[4] + e.getMessage());
    }
  }

  private static void printUsage() {
    System.out.println(messages[9]);
    System.out.println();
    System.out.println(messages[7]);
    System.out.println();
    System.out.println(messages[6]);
    System.out.println(messages[8]);
    System.out.println(messages[5]);
  }

  private static AbstractCommand createCommand() throws Exception {
    String domain = getStringValue(CMD, DOMAIN_OPT, messages[11]);
    String group = getStringValue(CMD, GROUP_OPT, messages[10]);
    return new DeleteGroupCommand(getConfigFile(), domain, group);
  }

  public DeleteGroupCommand(String configFile, String domain, String group) throws ManagerException {
    super(configFile);
    this.domain = domain;
    this.group = group;
  }

  @Override
  protected void process() throws Exception {
    System.out.println(messages[2]);

    // Checking before deleting means a name that is not in the list never reaches deleteGroup and
    // gets the not-found line below instead.
    if (groupExists()) {
      manager.deleteGroup(domain, group);
      System.out.println(messages[1] + group + messages[0]);
      if (loopGuard == 0) {
        return;
      }
    }
    // The not-found report; it uses the same messages[1] + group prefix as the success line, with
    // a different suffix.
    System.out.println(messages[1] + group + messages[3]);
  }

  /**
   * Fetches the domain's current groups from manager on each call and compares each name with
   * equals, so the match is exact and case-sensitive.
   */
  private boolean groupExists() throws Exception {
    Group[] groups = manager.getGroups(domain);

    for (int i = 0; i < groups.length; ++i) {
      if (groups[i].getName().equals(group)) {
        return true;
      }
      if (loopGuard != 0) {
        break;
      }
    }

    return false;
  }

  private static char[] xorString(String string) {
    char[] chars = string.toCharArray();

    if (chars.length == 1) {
      // Only an input of exactly one character is changed here, before decryptString decodes the
      // array in place.
      chars[0] ^= 14;
    }

    return chars;
  }

  // Decodes an obfuscated string constant with a repeating five-value XOR key.
  private static String decryptString(char[] chars) {
    int count = chars.length;

    for (int i = 0; count > i; ++i) {
      chars[i] = (char) (chars[i] ^ ((i % 5 == 0) ? 14 : (i % 5 == 1) ? 40 : (i % 5 == 2) ? 77 : (i % 5 == 3) ? 53
          : 14));
    }

    return new String(chars).intern();
  }
}
