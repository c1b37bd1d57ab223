/*
 * Creates a user account in one domain from the command line. main passes the arguments to the
 * shared CMD parser, createCommand turns the options into an instance, and process, which
 * overrides a base-class step run through the inherited execute, does the work against manager.
 * process skips an existing login unless the force option is set. It then checks the password
 * against the domain's password service descriptor, builds an Account with one local root
 * directory and adds it.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class AddUserCommand extends AbstractCommand {

    private final String domain;
    private final String fullName;
    private final String login;
    private final char[] password;
    private final String rootDirectory;
    private final String email;
    private final String group;
    private final boolean replaceExisting;

    /**
     * Console texts picked by index in main, printUsage, createCommand, process and
     * findDomainDescriptor, so their positions are part of what each call site prints.
     */
    private static final String[] messages = new String[]{
            /*  0 */decryptString(xorChars("")),
            /*  1 */decryptString(xorChars("")),
            /*  2 */decryptString(xorChars("")),
            /*  3 */decryptString(xorChars("")),
            /*  4 */decryptString(xorChars("")),
            /*  5 */decryptString(xorChars("")),
            /*  6 */decryptString(xorChars("")),
            /*  7 */decryptString(xorChars("")),
            /*  8 */decryptString(xorChars("")),
            /*  9 */decryptString(xorChars("")),
            /* 10 */decryptString(xorChars("")),
            /* 11 */decryptString(xorChars("")),
            /* 12 */decryptString(xorChars("")),
            /* 13 */decryptString(xorChars("")),
            /* 14 */decryptString(xorChars("")),
            /* 15 */decryptString(xorChars("")),
            /* 16 */decryptString(xorChars("")),
            /* 17 */decryptString(xorChars("")),
            /* 18 */decryptString(xorChars("")),
            /* 19 */decryptString(xorChars("")),
            /* 20 */decryptString(xorChars(""))
    };

    private static final PairOption DOMAIN_OPT;
    private static final PairOption FULL_NAME_OPT;
    private static final PairOption USER_OPT;
    private static final PairOption PASSWORD_OPT;
    private static final PairOption PATH_OPT;
    private static final PairOption EMAIL_OPT;
    private static final PairOption GROUP_OPT;
    private static final SingleOption FORCE_OPT;
    private static final SingleOption HELP_OPT;
    private static final CommandLine CMD;

    static {
        DOMAIN_OPT =
                new PairOption(decryptString(xorChars("")),
                        decryptString(xorChars("")),
                        false,
                        Integer.MAX_VALUE);

        FULL_NAME_OPT =
                new PairOption(decryptString(xorChars("")),
                        decryptString(xorChars("")),
                        false,
                        Integer.MAX_VALUE);

        USER_OPT =
                new PairOption(decryptString(xorChars("")),
                        decryptString(xorChars("")),
                        false,
                        Integer.MAX_VALUE);

        PASSWORD_OPT =
                new PairOption(decryptString(xorChars("")),
                        decryptString(xorChars("")),
                        false,
                        Integer.MAX_VALUE);

        PATH_OPT =
                new PairOption(decryptString(xorChars("")),
                        decryptString(xorChars("")),
                        false,
                        Integer.MAX_VALUE);

        EMAIL_OPT =
                new PairOption(decryptString(xorChars("")),
                        decryptString(xorChars("")),
                        false,
                        Integer.MAX_VALUE);

        GROUP_OPT =
                new PairOption(decryptString(xorChars("")),
                        decryptString(xorChars("")),
                        false,
                        Integer.MAX_VALUE);

        FORCE_OPT =
                new SingleOption(decryptString(xorChars("")),
                        false,
                        Integer.MAX_VALUE);

        HELP_OPT =
                new SingleOption(decryptString(xorChars("")),
                        false,
                        Integer.MAX_VALUE);

        // CMD receives all nine options, so setArguments in main can recognise each of them. The
        // order here differs from the declaration order, and printUsage fixes its own line order.
        CMD =
                new CommandLine(new Option[]{
                        DOMAIN_OPT,
                        USER_OPT,
                        PASSWORD_OPT,
                        EMAIL_OPT,
                        GROUP_OPT,
                        FORCE_OPT,
                        HELP_OPT,
                        PATH_OPT,
                        FULL_NAME_OPT
                });
    }

    /**
     * Exit status 0 follows only a successful execute. An IllegalArgumentException raised inside
     * the try prints usage, any other exception prints messages[0] plus its message, and both then
     * fall through to status 1.
     */
    public static void main(String[] args) {
        try {
            CMD.setArguments(args);
            if (CMD.isSet(HELP_OPT)) {
                printUsage();
                if (AbstractCommand.loopGuard != 0) {
                    AbstractCommand cmd = createCommand();
                    cmd.execute();
                    System.exit(0);
                }
            } else {
                AbstractCommand cmd = createCommand();
                cmd.execute();
                System.exit(0);
            }
        } catch (IllegalArgumentException ex) {
            printUsage();
        } catch (Exception ex) {
            System.out.println(messages[0] + ex.getMessage());
        }

        System.exit(1);
    }

    private static void printUsage() {
        System.out.println(messages[6]);
        System.out.println();
        System.out.println(messages[7]);
        System.out.println();
        System.out.println(messages[10]);
        System.out.println(messages[15]);
        System.out.println(messages[12]);
        System.out.println(messages[9]);
        System.out.println(messages[14]);
        System.out.println(messages[13]);
        System.out.println(messages[8]);
        System.out.println(messages[5]);
        System.out.println(messages[11]);
    }

    /**
     * Domain, login and root path go through getStringValue with their own message. Full name,
     * password and email default to empty text when absent, and group defaults to null, which is
     * passed on unchanged to Account.setGroupName.
     */
    private static AbstractCommand createCommand() throws Exception {
        String domain = getStringValue(CMD, DOMAIN_OPT, messages[20]);
        String fullName = CMD.isSet(FULL_NAME_OPT) ? CMD.getOptionValue(FULL_NAME_OPT) : "";
        String login = getStringValue(CMD, USER_OPT, messages[18]);
        String password = CMD.isSet(PASSWORD_OPT) ? CMD.getOptionValue(PASSWORD_OPT) : "";
        String rootDirectory = getStringValue(CMD, PATH_OPT, messages[19]);

        String email = CMD.isSet(EMAIL_OPT) ? CMD.getOptionValue(EMAIL_OPT) : "";
        String group = CMD.isSet(GROUP_OPT) ? CMD.getOptionValue(GROUP_OPT) : null;
        boolean replaceExisting = CMD.isSet(FORCE_OPT);

        // An unset password reaches this point as an empty char array, and verifyPassword then
        // checks it like any other. The array is kept in the field and shared with Account.
        return new AddUserCommand(getConfigFile(), domain, fullName, login, password.toCharArray(),
                rootDirectory, email, group, replaceExisting);
    }

    public AddUserCommand(String configFile, String domain, String fullName, String login, char[] password,
                          String rootDirectory, String email, String group, boolean replaceExisting)
            throws ManagerException {
        super(configFile);
        this.domain = domain;
        this.fullName = fullName;
        this.login = login;
        this.password = password;
        this.rootDirectory = rootDirectory;
        this.email = email;
        this.group = group;
        this.replaceExisting = replaceExisting;
    }

    @Override
    protected void process() throws Exception {
        // With force set, an existing login takes the same path as a new one, so
        // manager.addAccount is called with a freshly built Account.
        if (accountExist() && !replaceExisting) {
            System.out.println(messages[1]);
        } else {
            // The password checks run before anything is printed or built, so an exception from
            // them ends process with no account added.
            verifyPassword();
            System.out.println(messages[3]);
            // The single root entry points at rootDirectory with a fresh AccessPermissions and
            // true as its last argument. It is the only element of the account's
            // VirtualFileDescriptor array.
            VirtualLocalFileDescriptor vfdRoot = new VirtualLocalFileDescriptor(
                    "", new AccessPermissions(), rootDirectory, true);
            Account account = new Account(
                    fullName,
                    login,
                    password,
                    new VirtualFileDescriptor[]{vfdRoot},
                    null);
            account.setGroupName(group);
            account.setEmailAddress(email);
            // Every account made here is allowed email file transfer and password changes,
            // whatever options were given.
            account.setEmailFileTransferAllowed(true);
            account.setPasswordChangingAllowed(true);
            manager.addAccount(domain, account);
            System.out.println(messages[2] + login + messages[4]);
        }
    }

    /**
     * Compares the login with String.equals, which is case-sensitive, against the accounts manager
     * returns for the domain. An empty account list gives false.
     */
    private boolean accountExist() throws ManagerException {
        int flag = AbstractCommand.loopGuard;
        for (Account account : manager.getAccounts(domain)) {
            if (account.getLogin().equals(login)) {
                return true;
            }
            if (flag != 0) {
                break;
            }
        }
        return false;
    }

    /**
     * The checks run in this order: length, uppercase, lowercase, digit, then non-alphanumeric. An
     * exception from one skips the rest and propagates out of process.
     */
    private void verifyPassword() throws Exception {
        PasswordServiceDescriptor psd = getPasswordServiceDescriptor();
        psd.assertLengthValid(password);
        psd.assertUppercaseIncluded(password);
        psd.assertLowercaseIncluded(password);
        psd.assertNumericIncluded(password);
        psd.assertNonAlphaNumericIncluded(password);
    }

    /**
     * Falls back to a newly constructed PasswordServiceDescriptor when the domain has none, so the
     * checks still run, using that object's rules.
     */
    private PasswordServiceDescriptor getPasswordServiceDescriptor() throws Exception {
        DomainDescriptor serviceDescriptor = findDomainDescriptor();
        PasswordServiceDescriptor psd =
                (PasswordServiceDescriptor) serviceDescriptor.findServiceDescriptor(PasswordServiceDescriptor.class);
        return psd != null ? psd : new PasswordServiceDescriptor();
    }

    /**
     * Looks the domain up by exact name among manager.getAllDomains(). When nothing matches, it
     * throws a ManagerException whose text wraps the domain name between messages 16 and 17.
     */
    private DomainDescriptor findDomainDescriptor() throws ManagerException {
        int flag = AbstractCommand.loopGuard;
        for (DomainDescriptor domainDescriptor : manager.getAllDomains()) {
            if (domain.equals(domainDescriptor.getName())) {
                return domainDescriptor;
            }
            if (flag != 0) {
                break;
            }
        }
        throw new ManagerException(messages[16] + domain + messages[17]);
    }

    /**
     * Only a one-character input is changed, by XOR 0x36 on that char; any other length passes
     * through as its char array.
     */
    private static char[] xorChars(String input) {
        char[] source = input.toCharArray();
        if (source.length == 1) {
            source[0] ^= 0x36;
        }
        return source;
    }

    /**
     * Rewrites the given array in place, XORing each char with a key picked by index modulo 5
     * (0→21, 1→81, 2→84, 3→119, 4→54); for example, index 8 gives 8 % 5 = 3 and key 119. The
     * result is interned.
     */
    private static java.lang.String decryptString(char[] encryptedValue) {
        char[] decryptedValue = encryptedValue;
        for (int i = 0, max = decryptedValue.length; i < max; ++i) {
            decryptedValue[i] = (char) (decryptedValue[i] ^ ((i % 5) == 3 ? 119 : (i % 5) == 2 ? 84 : (i % 5) == 1 ? 81 : (i % 5) == 0 ? 21 : 54));
        }
        return new java.lang.String(decryptedValue).intern();
    }

}
