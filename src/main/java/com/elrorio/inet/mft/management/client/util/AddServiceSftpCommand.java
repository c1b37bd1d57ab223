/*
 * Adds an SFTP transport service with a host, a port, an authentication setting and an optional
 * key to an existing domain. main loads the arguments into the static CMD and prints usage on
 * help. Otherwise createCommand builds an instance from the options and execute, inherited from
 * AbstractCommand, runs it. process fetches the domain descriptor, stops a running domain, saves
 * the current transport services plus a new SftpServiceDescriptor together with the domain's
 * configurations, and restarts the domain in a finally block.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.TransportServiceDescriptor;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class AddServiceSftpCommand extends AbstractCommand {
    private static final PairOption DOMAIN_OPT = new PairOption(decryptString(xorChars("")), decryptString(xorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption HOST_OPT = new PairOption(decryptString(xorChars("")), decryptString(xorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption PORT_OPT = new PairOption(decryptString(xorChars("")), decryptString(xorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption AUTHENTICATION_OPT = new PairOption(decryptString(xorChars("")),
            decryptString(xorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption KEY_OPT = new PairOption(decryptString(xorChars("")), decryptString(xorChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption HELP_OPT = new SingleOption(decryptString(xorChars("")), false, Integer.MAX_VALUE);
    private static final CommandLine CMD = new CommandLine(new Option[]{
            DOMAIN_OPT, HOST_OPT, PORT_OPT, AUTHENTICATION_OPT, HELP_OPT, KEY_OPT
    });

    private String domain;
    private String host;
    private int port;
    private String authentication;
    private String key;

    /**
     * Main method of command. It received array of command line arguments.
     * Possible arguments described in <code>printUsage()</code>.
     *
     * @param args command line arguments - array of command line arguments
     */
    public static void main(String[] args) {
        try {
            CMD.setArguments(args);

            // Help is checked before any option value is read; it prints usage and exits with
            // status 1 without building a command.
            if (CMD.isSet(HELP_OPT)) {
                printUsage();
                System.exit(1);
            }

            // Errors from option reading, construction or execute are caught below and printed
            // after the messages[6] prefix; main then returns without calling System.exit.
            AbstractCommand command = createCommand();
            command.execute();
        } catch (Exception e) {
            System.out.println(messages[6] + e.getMessage());
        }
    }

    /**
     * Print the command usage.
     */
    private static void printUsage() {
        // Usage lines are printed in a fixed index order unrelated to the array order.
        System.out.println(messages[10]);
        System.out.println();
        System.out.println(messages[7]);
        System.out.println();
        System.out.println(messages[9]);
        System.out.println(messages[14]);
        System.out.println(messages[8]);
        System.out.println(messages[12]);
        System.out.println(messages[13]);
        System.out.println(messages[11]);
    }

    /**
     * Create command from command line parameters.
     *
     * @return <code>AddServiceSftpCommand</code>
     * @throws Exception on any errors.
     */
    private static AbstractCommand createCommand() throws Exception {
        String domain = getStringValue(CMD, DOMAIN_OPT, messages[3]);
        String host = getStringValue(CMD, HOST_OPT, messages[1]);
        // 22 is passed as the fallback port, and intValue keeps only the low 32 bits, so
        // 4294967318 (2^32 + 22) becomes 22.
        int port = getLongValue(CMD, PORT_OPT, messages[2],
                new Long(22L)).intValue();
        // Authentication is read as a required string with messages[0]. It is stored as given and
        // checked only by whatever SftpServiceDescriptor does with it.
        String authentication = getStringValue(CMD, AUTHENTICATION_OPT, messages[0]);

        String key;
        // The key is optional; when it is absent the empty string is stored, and getKey in process
        // converts it like any other value.
        if (CMD.isSet(KEY_OPT)) {
            key = CMD.getOptionValue(KEY_OPT);
        } else {
            key = "";
        }

        String configFile = getConfigFile();
        return new AddServiceSftpCommand(configFile, domain, host, port,
                authentication, key);
    }

    public AddServiceSftpCommand(String configFile, String domain, String host,
                                 int port, String authentication, String key)
            throws ManagerException {
        super(configFile);

        this.domain = domain;
        this.host = host;
        this.port = port;
        this.authentication = authentication;
        this.key = key;
    }

    /**
     * Adds the SFTP service to the domain, stopping a running domain
     * while its transport services are replaced.
     *
     * @throws Exception if any error occurs.
     */
    @Override
    protected void process() throws Exception {
        System.out.println(messages[4]);

        // The descriptor is loaded before the domain is stopped, so a lookup failure leaves a
        // running domain running.
        DomainDescriptor domainDescriptor = getDomainDescriptor(domain);

        // The running state is read once and reused in finally, so only a domain this method
        // stopped is started again.
        boolean isDomainRunning = isDomainRunning(domain);
        if (isDomainRunning) {
            manager.stopDomain(domain);
        }

        try {
            ServiceDescriptor[] serviceDescriptors =
                    domainDescriptor.findServiceDescriptors(TRANSPORT_SERVICES);

            // The new service list keeps the current transport services and adds the SFTP
            // descriptor built from this instance's fields.
            TransportServiceDescriptor[] newServices =
                    addService(serviceDescriptors, new SftpServiceDescriptor(host, port,
                            authentication, getKey(key)));

            manager.setTransportServices(domain, newServices,
                    domainDescriptor.getConfigurations());
        } finally {
            // The restart runs even when building or saving the list throws; the error then
            // propagates and messages[5] is not printed.
            if (isDomainRunning) {
                manager.startDomain(domain);
            }
        }

        System.out.println(messages[5]);
    }

    /**
     * Returns the string's characters as a new array; only a one-character input has that
     * character XORed with 0x2b.
     */
    private static char[] xorChars(String str) {
        char[] result = str.toCharArray();
        if (result.length == 1) {
            result[0] = (char) (result[0] ^ 0x2b);
        }
        return result;
    }

    // Decodes an obfuscated string with a rotating five-value XOR key.
    private static String decryptString(char[] str) {
        // source is the same array as str, so the characters are rewritten in place.
        char[] source = str;
        for (int i = 0, x = str.length; i < x; i += 1) {
            int switchKey = i % 5;
            int xorByte;

            // The XOR value is chosen by i % 5 and repeats every five positions: indices 3, 8 and
            // 13 all use the case 3 value.
            switch (switchKey) {
                case 0: {
                    xorByte = (byte) 9;
                    break;
                }
                case 1: {
                    xorByte = (byte) 106;
                    break;
                }
                case 2: {
                    xorByte = (byte) 108;
                    break;
                }
                case 3: {
                    xorByte = (byte) 38;
                    break;
                }
                default: {
                    xorByte = (byte) 43;
                    break;
                }

            }


            int encrypted = source[i] ^ xorByte;
            source[i] = (char) encrypted;
        }
        return new String(source).intern();
    }

    /**
     * This array is initialized after the options and CMD, so no static initializer above may read
     * it. Its entries are used by fixed index, so adding or reordering entries means updating
     * every messages[...] reference.
     */
    private static final String[] messages = new String[]{
            /* 0 */ decryptString(xorChars("")),
            /* 1 */ decryptString(xorChars("")),
            /* 2 */ decryptString(xorChars("")),
            /* 3 */ decryptString(xorChars("")),
            /* 4 */ decryptString(xorChars("")),
            /* 5 */ decryptString(xorChars("")),
            /* 6 */ decryptString(xorChars("")),
            /* 7 */ decryptString(xorChars("")),
            /* 8 */ decryptString(xorChars("")),
            /* 9 */ decryptString(xorChars("")),
            /* 10 */ decryptString(xorChars("")),
            /* 11 */ decryptString(xorChars("")),
            /* 12 */ decryptString(xorChars("")),
            /* 13 */ decryptString(xorChars("")),
            /* 14 */ decryptString(xorChars(""))
    };
}
