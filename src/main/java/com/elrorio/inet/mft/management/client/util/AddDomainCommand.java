/*
 * Reads a domain name, a log directory and a datastore directory from the command line and builds
 * a command from them, which the inherited execute method runs. The process hook then builds a
 * domain descriptor with a fixed set of service descriptors, registers it with the manager and
 * starts the domain by name. The static option parser and message table are shared by main,
 * printUsage, createCommand and process. Static initialisation fills them before main runs, so
 * every option name and message is fixed for the life of the JVM.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.descriptors.AccountAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.AccountTemplateServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DirectoryMonitorServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.EventServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.FileLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.FileStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.IPAccessServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ReportServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ResourceServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.StatisticsServiceDescriptor;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

/**
 * Command-line utility that adds a domain with a default set of services and starts it.
 */
public class AddDomainCommand extends AbstractCommand {

    /**
     * Each option name comes from decryptString applied to the result of xorChars, computed once
     * when the class initialises.
     */
    private static final PairOption DOMAIN_OPT = new PairOption(decryptString(xorChars("")), decryptString(xorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption LOG_DIRECTORY_OPT = new PairOption(decryptString(xorChars("")), decryptString(xorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption DATASTORE_DIRECTORY_OPT = new PairOption(decryptString(xorChars("")), decryptString(xorChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption HELP_OPT = new SingleOption(decryptString(xorChars("")), false, Integer.MAX_VALUE);
    /**
     * One parser serves the whole run, and setArguments must be called before isSet or
     * getStringValue query it.
     */
    private static final CommandLine CMD = new CommandLine(new Option[] { DOMAIN_OPT, LOG_DIRECTORY_OPT, DATASTORE_DIRECTORY_OPT, HELP_OPT });

    /**
     * These three fields are set once in the constructor and read only by process and
     * createDomainDescriptor.
     */
    private final String domain;
    private final String logDirectory;
    private final String datastoreDir;
    /**
     * Entries are picked by fixed index in main, printUsage, createCommand and process, so
     * reordering or removing an entry changes which text appears at each of those places.
     */
    private static final String[] strings = {
            decryptString(xorChars("")),
            decryptString(xorChars("")),
            decryptString(xorChars("")),
            decryptString(xorChars("")),
            decryptString(xorChars("")),
            decryptString(xorChars("")),
            decryptString(xorChars("")),
            decryptString(xorChars("")),
            decryptString(xorChars("")),
            decryptString(xorChars("")),
            decryptString(xorChars("")),
            decryptString(xorChars("")),
            decryptString(xorChars("")),
            decryptString(xorChars("")),
            decryptString(xorChars(""))};

    public static void main(String[] args) {
        try {
            CMD.setArguments(args);
            // The help check comes before createCommand, so usage is printed and the JVM exits
            // with status 1 without building a command.
            if (CMD.isSet(HELP_OPT)) {
                printUsage();
                System.exit(1);
            }
            AbstractCommand addDomainCmd = createCommand();
            addDomainCmd.execute();
        } catch (Exception e) {
            // Any exception from parsing, construction or execution ends up here and is only
            // printed; main then returns normally, and a null message is printed as the text
            // "null".
            System.out.println(AddDomainCommand.strings[6] + e.getMessage());
        }
    }

    private static void printUsage() {
        // Usage lines are printed in a fixed index order (4, 0, 1, 2, 5, 3), not array order, with
        // blank lines after the first two.
        System.out.println(AddDomainCommand.strings[4]);
        System.out.println();
        System.out.println(AddDomainCommand.strings[0]);
        System.out.println();
        System.out.println(AddDomainCommand.strings[1]);
        System.out.println(AddDomainCommand.strings[2]);
        System.out.println(AddDomainCommand.strings[5]);
        System.out.println(AddDomainCommand.strings[3]);
    }

    private static AbstractCommand createCommand() throws Exception {
        // Each value is looked up in CMD, with a table entry passed as the third argument to
        // getStringValue.
        final String domain = getStringValue(CMD, DOMAIN_OPT, AddDomainCommand.strings[14]);
        final String logPath = getStringValue(CMD, LOG_DIRECTORY_OPT, AddDomainCommand.strings[13]);
        final String datastorePath = getStringValue(CMD, DATASTORE_DIRECTORY_OPT, AddDomainCommand.strings[12]);
        // The getConfigFile result becomes the constructor's first argument, which the constructor
        // hands to the superclass as serverNamingPort.
        return new AddDomainCommand(getConfigFile(), domain, logPath, datastorePath);
    }

    public AddDomainCommand(String serverNamingPort, String domain, String logDirectory, String datastoreDir) throws ManagerException {
        // The superclass constructor runs first and is the only call here that can throw
        // ManagerException.
        super(serverNamingPort);
        this.domain = domain;
        this.logDirectory = logDirectory;
        this.datastoreDir = datastoreDir;
    }

    @Override
    protected void process() throws Exception {
        System.out.println(AddDomainCommand.strings[9] + this.domain + AddDomainCommand.strings[10]);
        DomainDescriptor descr = createDomainDescriptor();
        // startDomain runs only if addDomain returns without throwing, and the closing message is
        // printed only after both succeed. Either failure propagates through execute to main's
        // catch.
        this.manager.addDomain(descr);
        this.manager.startDomain(this.domain);
        System.out.println(AddDomainCommand.strings[8] + this.domain + AddDomainCommand.strings[7]);
    }

    private DomainDescriptor createDomainDescriptor() {
        // The descriptor is created with the domain name and an empty second argument. Exactly
        // eleven service descriptors follow, and only the file store and file log ones take
        // arguments from this command.
        DomainDescriptor descriptor = new DomainDescriptor(this.domain, "");

        descriptor.addServiceDescriptor(new FileStoreServiceDescriptor(this.datastoreDir));
        // The log service gets the log directory, table entry 11 and 0L.
        descriptor.addServiceDescriptor(new FileLogServiceDescriptor(this.logDirectory, AddDomainCommand.strings[11], 0L));
        descriptor.addServiceDescriptor(new AccountAuthenticationServiceDescriptor());
        descriptor.addServiceDescriptor(new StatisticsServiceDescriptor());
        descriptor.addServiceDescriptor(new ReportServiceDescriptor());
        descriptor.addServiceDescriptor(new ResourceServiceDescriptor());
        descriptor.addServiceDescriptor(new EventServiceDescriptor());
        descriptor.addServiceDescriptor(new IPAccessServiceDescriptor());
        descriptor.addServiceDescriptor(new DirectoryMonitorServiceDescriptor());
        descriptor.addServiceDescriptor(new PasswordServiceDescriptor());
        descriptor.addServiceDescriptor(new AccountTemplateServiceDescriptor());
        return descriptor;
    }

    /**
     * Converts the string to a char array and changes only a one-character input, whose character
     * is XORed with 0x7A. Longer inputs come back unchanged, and an empty input gives an empty
     * array.
     */
    private static char[] xorChars(String source) {
        char[] chars = source.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0x7A;
        }

        return chars;
    }

    private static String decryptString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            int key;

            switch (i % 5) {
            case 0:
                key = 'k';
                break;
            case 1:
                key = '\u001f';
                break;
            case 2:
                key = 'l';
                break;
            case 3:
                key = 'v';
                break;
            default:
                key = 'z';
            }

            chars[i] ^= key;
        }

        return new String(chars).intern();
    }
}
