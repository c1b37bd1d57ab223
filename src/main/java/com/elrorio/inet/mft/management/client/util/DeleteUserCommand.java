/*
 * Deletes a user account from a domain from the command line, and on request also deletes the
 * accounts that name it as their owner. main parses the arguments into the static CMD,
 * createCommand reads the domain, login and two flags, and main calls execute. process checks that
 * the login exists, then deletes it through deleteAccount. deleteAccount can recurse through
 * getOwnedAccounts. When the account is missing, process throws unless the force flag was given.
 * main turns a thrown exception into exit status 1 and a normal return into status 0.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class DeleteUserCommand extends AbstractCommand {
  private static final PairOption DOMAIN_OPTION = new PairOption(decryptString(xorString("")), decryptString(xorString("")), false, Integer.MAX_VALUE);
  private static final PairOption USER_OPTION = new PairOption(decryptString(xorString("")), decryptString(xorString("")), false, Integer.MAX_VALUE);
  private static final SingleOption OWNED_ACCOUNTS_OPTION = new SingleOption(decryptString(xorString("")), false, Integer.MAX_VALUE);
  private static final SingleOption FORCE_EXIT_SUCCESS_OPTION = new SingleOption(decryptString(xorString("")), false, Integer.MAX_VALUE);
  private static final SingleOption HELP_OPTION = new SingleOption(decryptString(xorString("")), false, Integer.MAX_VALUE);
  private static final CommandLine CMD = new CommandLine(new Option[] {DOMAIN_OPTION, USER_OPTION, OWNED_ACCOUNTS_OPTION, FORCE_EXIT_SUCCESS_OPTION, HELP_OPTION});
  private final String domain;
  private final String account;
  /**
   * These are set only by the constructor, although they are not final.
   */
  private boolean deleteOwnedAccounts;
  private boolean forceExitSuccess;
  private static final String[] messages = new String[] {decryptString(xorString("")), decryptString(xorString("")), decryptString(xorString("")), decryptString(xorString("")), decryptString(xorString("")), decryptString(xorString("")), decryptString(xorString("")), decryptString(xorString("")), decryptString(xorString("")), decryptString(xorString("")), decryptString(xorString("")), decryptString(xorString("")), decryptString(xorString("")), decryptString(xorString("")), decryptString(xorString("")), decryptString(xorString(""))};

  @SuppressWarnings({"OverlyBroadCatchBlock"})
  public static void main(String[] args) {
    try {
      CMD.setArguments(args);
      if (CMD.isSet(HELP_OPTION)) {
        printUsage();
        if (loopGuard != 0) {
          AbstractCommand cmd = createCommand();
          cmd.execute();
          System.exit(0);
        }
      } else {
        AbstractCommand cmd = createCommand();
        cmd.execute();
        System.exit(0);
      }
    } catch (IllegalArgumentException iae) {
      // An IllegalArgumentException from parsing or option lookup prints usage, and the run then
      // ends at the System.exit(1) below.
      printUsage();
    } catch (Exception e) {
      System.out.println(messages[9] + e.getMessage());
    }
    System.exit(1);
  }

  private static void printUsage() {
    System.out.println(messages[2]);
    System.out.println();
    System.out.println(messages[1]);
    System.out.println();
    System.out.println(messages[5]);
    System.out.println(messages[6]);
    System.out.println(messages[4]);
    System.out.println(messages[0]);
    System.out.println(messages[3]);
  }

  private static AbstractCommand createCommand() throws Exception {
    String domain = getStringValue(CMD, DOMAIN_OPTION, messages[7]);
    String account = getStringValue(CMD, USER_OPTION, messages[8]);
    // Both flags are presence-only: isSet returns true when the option appears, and no value is
    // read.
    boolean deleteOwnedAccounts = CMD.isSet(OWNED_ACCOUNTS_OPTION);
    boolean forceExitSuccess = CMD.isSet(FORCE_EXIT_SUCCESS_OPTION);
    return new DeleteUserCommand(getConfigFile(), domain, account, deleteOwnedAccounts, forceExitSuccess);
  }

  public DeleteUserCommand(String configFile, String domain, String account, boolean deleteOwnedAccounts,
      boolean forceExitSuccess) throws ManagerException {
    super(configFile);
    this.domain = domain;
    this.account = account;
    this.deleteOwnedAccounts = deleteOwnedAccounts;
    this.forceExitSuccess = forceExitSuccess;
  }

  @Override
  protected void process() throws Exception {
    System.out.println(messages[15]);
    if (accountExists(account)) {
      deleteAccount(account);
      if (loopGuard == 0) {
        return;
      }
    }
    // A missing account becomes an exception, which main prints with messages[9] before exiting
    // with status 1. With the force flag set, process returns normally and main exits with status
    // 0.
    if (!forceExitSuccess) {
      throw new Exception(messages[13] + account + messages[14]);
    }
  }

  /**
   * The account is deleted first, and only then are its owned accounts looked up and deleted by
   * recursive calls that use the same flag. For example, if b is owned by a and c is owned by b,
   * deleting a removes a, then b, then c inside b's call.
   */
  private void deleteAccount(String account) throws ManagerException {
    manager.deleteAccount(domain, account);
    System.out.println(messages[10] + account + messages[12]);
    if (deleteOwnedAccounts) {
      System.out.println(messages[11]);
      Iterator i = getOwnedAccounts(account);
      while (i.hasNext()) {
        deleteAccount(((Account) i.next()).getLogin());
        if (loopGuard != 0) {
          break;
        }
      }
    }
  }

  /**
   * A linear scan over a fresh manager.getAccounts result, comparing logins with case-sensitive
   * equals.
   */
  private boolean accountExists(String account) throws ManagerException {
    Account[] accounts = manager.getAccounts(domain);
    for (int i = 0; accounts.length > i; ++i) {
      if (accounts[i].getLogin().equals(account)) {
        return true;
      }
      if (loopGuard != 0) {
        break;
      }
    }
    return false;
  }

  /**
   * The list is fetched again on each call, so it reflects the deletions already made. It is
   * copied into an ArrayList so the iterator can remove entries. Because equals is called on the
   * login, an account whose owner is null is simply dropped instead of causing a
   * NullPointerException.
   */
  private Iterator getOwnedAccounts(String account) throws ManagerException {
    List list = new ArrayList(Arrays.asList(manager.getAccounts(domain)));
    for (Iterator i = list.iterator(); i.hasNext();) {
      if (!account.equals(((Account) i.next()).getOwner())) {
        i.remove();
      }
      if (loopGuard != 0) {
        break;
      }
    }
    return list.iterator();
  }

  private static char[] xorString(String string) {
    char[] chars = string.toCharArray();

    if (chars.length == 1) {
      // Only an input of exactly one character is changed before decryptString decodes the same
      // array in place.
      chars[0] ^= 12;
    }

    return chars;
  }

  // Decodes an obfuscated string constant with a repeating five-value XOR key.
  private static String decryptString(char[] chars) {
    int count = chars.length;

    for (int i = 0; count > i; ++i) {
      chars[i] = (char) (chars[i] ^ ((i % 5 == 0) ? 22 : (i % 5 == 1) ? 100 : (i % 5 == 2) ? 90 : (i % 5 == 3) ? 19
          : 12));
    }

    return new String(chars).intern();
  }
}
