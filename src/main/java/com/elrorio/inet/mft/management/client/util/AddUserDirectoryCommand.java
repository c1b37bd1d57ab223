/*
 * Removes one virtual directory entry from a user account and adds a new one that maps the same
 * virtual path to a directory on the local disk, driven from the command line. main parses the
 * arguments into the shared static CMD. createCommand reads the domain, user, virtual path and
 * real path from CMD and builds an instance, and main calls execute on it. process fetches the
 * account, rebuilds its resource array with addPath and sends the account back through manager.
 * main exits with status 0 after a successful execute; the other paths it handles reach exit
 * status 1.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class AddUserDirectoryCommand extends AbstractCommand {
  private static final PairOption DOMAIN_OPT = new PairOption(decryptString(xorString("")), decryptString(xorString("")), false, Integer.MAX_VALUE);
  private static final PairOption USER_OPT = new PairOption(decryptString(xorString("")), decryptString(xorString("")), false, Integer.MAX_VALUE);
  private static final PairOption REALPATH_OPT = new PairOption(decryptString(xorString("")), decryptString(xorString("")), false, Integer.MAX_VALUE);
  private static final PairOption VIRTUAL_PATH_OPT = new PairOption(decryptString(xorString("")), decryptString(xorString("")), false, Integer.MAX_VALUE);
  private static final SingleOption HELP_OPT = new SingleOption(decryptString(xorString("")), false, Integer.MAX_VALUE);
  /**
   * The one static parser holds the parsed state for the whole run, so CMD.setArguments must run
   * before any isSet or getStringValue call reads an option.
   */
  private static final CommandLine CMD = new CommandLine(new Option[] {DOMAIN_OPT, USER_OPT, HELP_OPT, VIRTUAL_PATH_OPT, REALPATH_OPT});
  private final String domain;
  private final String account;
  private final String virtualPath;
  private final String realPath;
  /**
   * printUsage, main, createCommand and process pick their text from this table by index, so
   * reordering its entries changes which text each of them prints.
   */
  private static final String[] messages = new String[] {decryptString(xorString(""))
    , decryptString(xorString(""))
    , decryptString(xorString(""))
    , decryptString(xorString(""))
    , decryptString(xorString(""))
    , decryptString(xorString(""))
    , decryptString(xorString(""))
    , decryptString(xorString(""))
    , decryptString(xorString(""))
    , decryptString(xorString(""))
    , decryptString(xorString(""))
    , decryptString(xorString(""))
    , decryptString(xorString(""))
    , decryptString(xorString(""))
    , decryptString(xorString(""))
    , decryptString(xorString(""))
    , decryptString(xorString(""))
    , decryptString(xorString(""))};

  @SuppressWarnings({"OverlyBroadCatchBlock"})
  public static void main(String[] args) {
    try {
      CMD.setArguments(args);
      if (CMD.isSet(HELP_OPT)) {
        printUsage();
        if (loopGuard != 0) {
          AbstractCommand command = createCommand();
          command.execute();
          System.exit(0);
        }
      } else {
        AbstractCommand command = createCommand();
        command.execute();
        System.exit(0);
      }
    } catch (IllegalArgumentException iae) {
      printUsage();
    } catch (Exception e) {
      System.out.println(messages[7] + e.getMessage());
    }
    // Reached by every path that did not already call System.exit(0), including both catch blocks,
    // so those runs end with status 1.
    System.exit(1);
  }

  private static void printUsage() {
    System.out.println(messages[5]);
    System.out.println();
    System.out.println(messages[6]);
    System.out.println();
    System.out.println(messages[0]);
    System.out.println(messages[2]);
    System.out.println(messages[4]);
    System.out.println(messages[1]);
    System.out.println(messages[3]);
  }

  private static AbstractCommand createCommand() throws Exception {
    // These reads go through the shared CMD, so they depend on main having called setArguments
    // first.
    String domain = getStringValue(CMD, DOMAIN_OPT, messages[16]);
    String user = getStringValue(CMD, USER_OPT, messages[17]);
    String virtpath = getStringValue(CMD, VIRTUAL_PATH_OPT, messages[14]);
    String realpath = getStringValue(CMD, REALPATH_OPT, messages[15]);
    return new AddUserDirectoryCommand(getConfigFile(), domain, user, virtpath, realpath);
  }

  public AddUserDirectoryCommand(String configFile, String domain, String account, String virtualPath, String realPath)
      throws ManagerException {
    super(configFile);
    this.domain = domain;
    this.account = account;
    this.virtualPath = virtualPath;
    this.realPath = realPath;
  }

  @Override
  protected void process() throws Exception {
    try {
      // If getAccount throws NoSuchAccountException, the catch below prints a not-found message
      // and process returns normally instead of throwing.
      Account acct = getAccount(domain, account);
      System.out.println(messages[9]);
      VirtualFileDescriptor[] resources = acct.getResources();
      resources = addPath(resources);
      // setResources changes only the Account object fetched here, and setAccount is the step that
      // sends it back for this domain.
      acct.setResources(resources);
      manager.setAccount(domain, acct);
      System.out.println(messages[11] + realPath + messages[12] + account + messages[8]);
    } catch (NoSuchAccountException e) {
      System.out.println(messages[10] + account + messages[13]);
    }
  }

  /**
   * Drops entries whose path equals virtualPath and appends a fresh local descriptor for it. For
   * example, with resources [/a, /b] and virtualPath /a, the first iteration removes /a, and the
   * new /a is then added after /b, giving [/b, /a].
   */
  private VirtualFileDescriptor[] addPath(VirtualFileDescriptor[] vfds) {
    // Arrays.asList returns a fixed-size list whose iterator remove throws
    // UnsupportedOperationException, so the copy into an ArrayList is what lets iter.remove work.
    List virtualResources = new ArrayList(Arrays.asList(vfds));
    for (Iterator iter = virtualResources.iterator(); iter.hasNext();) {
      VirtualFileDescriptor descriptor = (VirtualFileDescriptor) iter.next();
      if (virtualPath.equals(descriptor.getPath())) {
        iter.remove();
      }
      if (loopGuard != 0) {
        break;
      }
    }
    // Added after the scan, so the scan cannot remove the new entry, and the entry always ends up
    // last.
    virtualResources.add(new VirtualLocalFileDescriptor(virtualPath, new AccessPermissions(), realPath, true));
    // Passing a VirtualFileDescriptor array of the right size makes toArray return that typed
    // array, so the cast from the raw List result succeeds.
    vfds = (VirtualFileDescriptor[]) virtualResources
        .toArray(new VirtualFileDescriptor[virtualResources.size()]);
    return vfds;
  }

  /**
   * Changes the character only when the input has exactly one character; other lengths come back
   * unchanged. decryptString then rewrites the same array in place.
   */
  private static char[] xorString(String string) {
    char[] chars = string.toCharArray();

    if (chars.length == 1) {
      chars[0] ^= 85;
    }

    return chars;
  }

  // Decodes an obfuscated string constant with a repeating five-value XOR key.
  private static String decryptString(char[] chars) {
    int count = chars.length;

    for (int i = 0; count > i; ++i) {
      chars[i] = (char) (chars[i] ^ ((i % 5 == 0) ? 56 : (i % 5 == 1) ? 86 : (i % 5 == 2) ? 16 : (i % 5 == 3) ? 118
          : 85));
    }

    // intern returns the pooled instance, so equal decoded texts share one String object.
    return new String(chars).intern();
  }
}
