/*
 * Command-line tool that bulk-creates user accounts in one domain from a text file. main parses
 * the domain, file and skip-bad-lines options and builds the command. process reads the file one
 * line at a time. For each line, restoreAccount splits the fields, checks the password against the
 * domain's password rules and builds an Account, which the manager then adds. Lines that cannot be
 * turned into an account either abort the import or are reported and skipped, depending on the
 * skip flag.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

import java.io.BufferedReader;
import java.io.FileReader;

public class ImportUsersCommand extends AbstractCommand {

    /**
     * CMD must have its arguments set by main before createCommand queries these options.
     */
    private static final PairOption DOMAIN_OPT = new PairOption(decryptString(xorChars("")), decryptString(xorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption FILE_OPT = new PairOption(decryptString(xorChars("")), decryptString(xorChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption HELP_OPT = new SingleOption(decryptString(xorChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption SKIP_BAD_LINES_OPT = new SingleOption(decryptString(xorChars("")), false, Integer.MAX_VALUE);
    private static final CommandLine CMD = new CommandLine(new Option[] {
        DOMAIN_OPT, 
        FILE_OPT, 
        HELP_OPT, 
        SKIP_BAD_LINES_OPT
	});
    
    /**
     * This is used as both the opening and closing quote when lines are split, so a quoted field
     * may contain the separator.
     */
    private static final char DEFAULT_QUOTE_SYMBOL = '\"';
    private static final String SEPARATOR	= "";
    
    /**
     * A non-static inner class, so it can only be created inside instance methods. It marks a line
     * that could not be turned into an account, which is the only failure processError may skip.
     */
    class ParseException extends Exception {

        public ParseException(String message) {
            super(message);
        }

        public ParseException(Throwable cause) {
            super(cause);
        }
    }

    private final String domain;
    private final String file;
    private final String separator;
    private final char quoteSymbol;
    private final boolean skipBadLines;

    // Decoded message texts
    private static final String[] encodedStrings = {decryptString(xorChars("")),
            decryptString(xorChars("")), decryptString(xorChars("")),
            decryptString(xorChars("")),
            decryptString(xorChars("")),
            decryptString(xorChars("")),
            decryptString(xorChars("")),
            decryptString(xorChars("")),
            decryptString(xorChars("")),
            decryptString(xorChars("")), decryptString(xorChars("")),
            decryptString(xorChars("")), decryptString(xorChars("")),
            decryptString(xorChars("")), decryptString(xorChars("")),
            decryptString(xorChars("")),
            decryptString(xorChars(""))};

    /**
     * Any exception, including a ParseException rethrown because skipping is off, ends up here and
     * is printed as message entry 8 plus its message.
     */
    public static void main(String[] args) {
        try {
            CMD.setArguments(args);
            if (CMD.isSet(HELP_OPT)) {
                printUsage();
                // Status 1 is returned before createCommand, so a help request opens neither the
                // configuration nor the user file.
                System.exit(1);
            }
            createCommand().execute();
        } catch (Exception e) {
            System.out.println(encodedStrings[8] + e.getMessage());
        }
    }

    private static void printUsage() {
        System.out.println(encodedStrings[4]);
        System.out.println();
        System.out.println(encodedStrings[2]);
        System.out.println();
        System.out.println(encodedStrings[5]);
        System.out.println(encodedStrings[3]);
        System.out.println(encodedStrings[1]);
        System.out.println(encodedStrings[0]);
    }

    private static AbstractCommand createCommand() throws Exception {
        String domain = getStringValue(CMD, DOMAIN_OPT, encodedStrings[15]);
        String file = getStringValue(CMD, FILE_OPT, encodedStrings[16]);
        // Skipping bad lines is off unless the flag is present.
        boolean skipBadLines = CMD.isSet(SKIP_BAD_LINES_OPT);
        return new ImportUsersCommand(getConfigFile(), domain, file, SEPARATOR, DEFAULT_QUOTE_SYMBOL, skipBadLines);
    }

    /**
     * Private, so instances come only from createCommand, which always passes the class's
     * separator and quote constants.
     */
    private ImportUsersCommand(String configFile, String domain, String file, String separator, char quoteSymbol, boolean skipBadLines) throws Exception {
        super(configFile);
        this.domain = domain;
        this.file = file;
        this.separator = separator;
        this.quoteSymbol = quoteSymbol;
        this.skipBadLines = skipBadLines;
    }

    @Override
    protected void process() throws Exception {
        System.out.println(encodedStrings[14]);
        BufferedReader in = null;
        try {
            in = new BufferedReader(new FileReader(file));
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                try {
                    Account acc = restoreAccount(line);
                    // Exceptions from addAccount are not ParseException, so they stop the import
                    // even when bad lines are being skipped.
                    manager.addAccount(domain, acc);
                    System.out.println(encodedStrings[13] + acc.getLogin() + encodedStrings[12]);
                } catch (ParseException pe) {
                    processError(line, pe);
                }
            }
            System.out.println(encodedStrings[11]);
        } finally {
            IOTools.close(in);
        }
    }

    /**
     * With skipping on, the line is printed after message entry 7 and the loop moves on; otherwise
     * the ParseException is rethrown and ends process.
     */
    private void processError(String line, ParseException pe) throws Exception {
        if (skipBadLines) {
            System.out.println(encodedStrings[7] + line);
            return;
        }
        throw pe;
    }

    /**
     * Fields are taken by position. Fields 0 to 3 are required. Field 2 is the password and is
     * kept untrimmed, while fields 0, 1 and 3 are trimmed. Field 3 becomes the path of a single
     * local file descriptor with default permissions. Field 4, if present, is the e-mail address,
     * stored untrimmed. A non-empty field 5 is the group name. For example, a line with five
     * fields gets an e-mail address and no group, and a line whose sixth field is empty also gets
     * no group.
     */
    private Account restoreAccount(String line) throws Exception {
        try {
            String[] parts = StringTools.splitQuoted(line, separator, quoteSymbol, quoteSymbol, true);
            if (parts.length < 4) {
                // This ParseException is itself caught below and wrapped again, so the message
                // entry ends up as the cause of the thrown exception.
                throw new ParseException(encodedStrings[6]);
            }
            char[] pwd = parts[2].toCharArray();
            verifyPassword(pwd);
            Account acc = new Account(parts[0].trim(), parts[1].trim(), pwd, new VirtualFileDescriptor[] {
            	new VirtualLocalFileDescriptor("", new AccessPermissions(), parts[3].trim(), true)
            }, null);
            acc.setEmailFileTransferAllowed(true);
            acc.setPasswordChangingAllowed(true);
            acc.setEmailAddress(parts.length > 4 ? parts[4]: null);
            if (parts.length > 5 && parts[5].length() > 0) {
                // getGroup is called only for its effect; its return value is discarded before the
                // name is stored on the account.
                getGroup(domain, parts[5]);
                acc.setGroupName(parts[5]);
            }
            return acc;
        } catch (Exception e) {
            throw new ParseException(e);
        }
    }

    /**
     * The checks run in a fixed order: length, uppercase, lowercase, digit, non-alphanumeric. The
     * first failing assertion throws and the later ones are not run.
     */
    private void verifyPassword(char[] pwd) throws ManagerException, PasswordServiceDescriptor.BadPasswordException {
        PasswordServiceDescriptor pwdServiceDesc = getPasswordServiceDescriptor();
        pwdServiceDesc.assertLengthValid(pwd);
        pwdServiceDesc.assertUppercaseIncluded(pwd);
        pwdServiceDesc.assertLowercaseIncluded(pwd);
        pwdServiceDesc.assertNumericIncluded(pwd);
        pwdServiceDesc.assertNonAlphaNumericIncluded(pwd);
    }

    /**
     * When the domain has no password service descriptor, a default-constructed one is used
     * instead, so the rules still apply.
     */
    private PasswordServiceDescriptor getPasswordServiceDescriptor() throws ManagerException {
        DomainDescriptor domainDesc = findCurrentDomainDescriptor();
        PasswordServiceDescriptor pwdServiceDesc = (PasswordServiceDescriptor) domainDesc.findServiceDescriptor(PasswordServiceDescriptor.class);
        return pwdServiceDesc != null ? pwdServiceDesc: new PasswordServiceDescriptor();
    }

    /**
     * This runs once for each file line because verifyPassword calls it per account, fetching
     * every domain each time. Names are matched with equals, so the match is exact and
     * case-sensitive.
     */
    private DomainDescriptor findCurrentDomainDescriptor() throws ManagerException {
        DomainDescriptor[] dds = manager.getAllDomains();
        for (int i = 0; i < dds.length; i++) {
            if (domain.equals(dds[i].getName())) {
                return dds[i];
            }
        }
        // When the domain does not exist, restoreAccount wraps this exception. With skipping on,
        // every line of the file is then reported and skipped instead of the import stopping.
        throw new ManagerException(encodedStrings[10] + domain + encodedStrings[9]);
    }

    /**
     * Only a one-character input is changed, by XOR with 'u'; any other length returns the plain
     * char array.
     */
    private static char[] xorChars(String s) {
        char[] s_ch = s.toCharArray();
        if(s_ch.length == 1) s_ch[0] ^= 'u';
        return s_ch;
    }

    // Decodes an obfuscated string with a repeating five-byte XOR key
    private static String decryptString(char[] s) {
        // XORs the array in place, choosing one of five values by i % 5, so the pattern repeats
        // every five characters. A single character from xorChars gets 'u' and then 0x1e. The
        // result is interned.
        int length = s.length;

        for(int i=0; length>i; i++) {
                switch(i%5) {
                        case 0:
                                s[i] ^= 0x1e;
                                continue;
                        case 1:
                                s[i] ^= 0x0a;
                                continue;
                        case 2:
                                s[i] ^= 0x79;
                                continue;
                        case 3:
                                s[i] ^= 0x3d;
                                continue;
                        default:
                                s[i] ^= 'u';
                                continue;
                }
        }

        return (new String(s)).intern();
    }
}
