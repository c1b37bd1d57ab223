/*
 * Adds an HTTP transport service to a named domain, enabling HTTP and HTTPS according to two
 * required boolean options. main loads the arguments into the static CMD, createCommand turns them
 * into an instance, and execute, inherited from AbstractCommand, runs it. process looks for an
 * existing HttpServiceDescriptor before building anything, then writes a new transport service
 * list, stopping and restarting the domain around the write when it is running. main exits with
 * status 0 after a successful execute and falls through to status 1 otherwise.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.TransportServiceDescriptor;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

/**
 * Command line utility to add HTTP Service to existing domain.
 * Does nothing if the domain already has an HTTP service. A running
 * domain is stopped while its Transfer Services are replaced and
 * started again afterwards.
 */
public class AddServiceHttpCommand extends AbstractCommand {
    private static final PairOption DOMAIN_OPTION =
            new PairOption(decryptString(xorChars("")), decryptString(xorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption HTTP_OPTION =
            new PairOption(decryptString(xorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption HTTPS_OPTION =
            new PairOption(decryptString(xorChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption HELP_OPTION =
            new SingleOption(decryptString(xorChars("")), false, Integer.MAX_VALUE);

    private static final CommandLine CMD = new CommandLine(new Option[]{
            DOMAIN_OPTION, HTTP_OPTION, HTTPS_OPTION, HELP_OPTION

    });

    /**
     * These fields are set only by the constructor and read only by process.
     */
    private String domain;
    private boolean enableHttp;
    private boolean enableHttps;

    /**
     * Main method of command. It received array of command line arguments.
     * Possible arguments described in <code>printUsage()</code>.
     *
     * @param args command line arguments - array of command line arguments
     */
    public static void main(String[] args) {
        try {
            CMD.setArguments(args);

            if (CMD.isSet(HELP_OPTION)) {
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
        } catch (IllegalArgumentException e) {
            printUsage();
        } catch (Exception e) {
            System.out.println(messages[6] + e.getMessage());
        }

        System.exit(1);
    }

    /**
     * Print the command usage.
     */
    private static void printUsage() {
        // Lines are printed in a fixed index order that differs from the array order, so changes
        // to messages must be checked against these indices.
        System.out.println(messages[1]);
        System.out.println();
        System.out.println(messages[3]);
        System.out.println();
        System.out.println(messages[5]);
        System.out.println(messages[0]);
        System.out.println(messages[4]);
        System.out.println(messages[2]);
    }

    /**
     * Create command from command line parameters.
     *
     * @return <code>AddServiceHttpCommand</code>
     * @throws Exception on any errors.
     */
    private static AbstractCommand createCommand() throws Exception {
        String domain = getStringValue(CMD, DOMAIN_OPTION, messages[13]);
        // Both flags are read with getBooleanRequiredValue. Each has its own first message, and
        // they share messages[12] as the second.
        boolean enableHttp = getBooleanRequiredValue(CMD, HTTP_OPTION,
                messages[11], messages[12]);
        boolean enableHttps = getBooleanRequiredValue(CMD, HTTPS_OPTION,
                messages[10], messages[12]);

        String configFile = getConfigFile();
        return new AddServiceHttpCommand(configFile, domain, enableHttp, enableHttps);
    }

    public AddServiceHttpCommand(String configFile, String domain,
                                 boolean enableHttp, boolean enableHttps)
            throws ManagerException {
        super(configFile);

        this.domain = domain;
        this.enableHttp = enableHttp;
        this.enableHttps = enableHttps;
    }

    /**
     * Adds the HTTP service to the domain unless it already has one.
     *
     * @throws Exception if any error occurs.
     */
    @Override
    protected void process() throws Exception {
        DomainDescriptor domainDescriptor = getDomainDescriptor(domain);

        // The check is by descriptor class, so any existing HTTP service, whatever its flags,
        // makes the command print messages[7] and return before the domain is stopped or changed;
        // a second run changes nothing.
        boolean isServiceExists =
                isServiceExists(domainDescriptor, HttpServiceDescriptor.class);
        if (isServiceExists) {
            System.out.println(messages[7]);
            return;
        }

        System.out.println(messages[8]);
        // The new list and the configurations are built before the running check, so an error
        // while building them leaves the domain running and unchanged.
        ServiceDescriptor[] serviceDescriptors =
                domainDescriptor.findServiceDescriptors(TRANSPORT_SERVICES);
        TransportServiceDescriptor[] newServices =
                addService(serviceDescriptors,
                        new HttpServiceDescriptor(enableHttp, enableHttps));
        Configuration[] configurations = domainDescriptor.getConfigurations();

        // A running domain is stopped only for the write. The finally block restarts it even when
        // setTransportServices throws; the exception then propagates and messages[9] is skipped.
        if (isDomainRunning(domain)) {
            manager.stopDomain(domain);
            try {
                manager.setTransportServices(domain, newServices, configurations);
            } finally {
                manager.startDomain(domain);
            }
            if (loopGuard != 0) {
                manager.setTransportServices(domain, newServices, configurations);
            }
        } else {
            // A domain that is not running is updated directly and stays stopped.
            manager.setTransportServices(domain, newServices, configurations);
        }

        System.out.println(messages[9]);
    }

    /**
     * Returns the string's characters as a new array; only a one-character input has that
     * character XORed with 0x74, and input of any other length is unchanged.
     */
    private static char[] xorChars(String str) {
        char[] result = str.toCharArray();
        if (result.length == 1) {
            result[0] = (char) (result[0] ^ 0x74);
        }
        return result;
    }

    // Decodes an obfuscated string with a rotating five-value XOR key.
    private static String decryptString(char[] str) {
        // source is the same array as str, so the loop writes over the caller's array in place.
        char[] source = str;
        for (int i = 0, x = str.length; i < x; i += 1) {
            int switchKey = i % 5;
            int xorByte;

            // The XOR value repeats every five positions, chosen by i % 5: index 7, for example,
            // uses the case 2 value.
            switch (switchKey) {
                case 0: {
                    xorByte = (byte) 120;
                    break;
                }
                case 1: {
                    xorByte = (byte) 61;
                    break;
                }
                case 2: {
                    xorByte = (byte) 66;
                    break;
                }
                case 3: {
                    xorByte = (byte) 92;
                    break;
                }
                default: {
                    xorByte = (byte) 116;
                    break;
                }

            }


            // A char XORed with a value below 128 stays within 16 bits, so the cast back to char
            // loses nothing.
            int encrypted = source[i] ^ xorByte;
            source[i] = (char) encrypted;
        }
        return new String(source).intern();
    }

    /**
     * This array is initialized last among the statics, after the options and CMD. main,
     * printUsage, createCommand and process read entries by fixed index, so the order must not
     * change.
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
            /* 13 */ decryptString(xorChars(""))
    };
}
