/*
 * Adds a WebDAV transport service to one domain's configuration from the command line. main passes
 * the arguments to the shared CMD parser, createCommand reads the domain and the two flags from
 * it, and the new instance runs through the inherited execute, with process overriding the
 * base-class step. process leaves the domain unchanged if it already has a WebDAV service.
 * Otherwise it adds one to the domain's transport services and writes the list back through
 * manager, stopping and restarting a running domain around the write.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.TransportServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.WebDavServiceDescriptor;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class AddServiceWebdavCommand extends AbstractCommand {

    private String domain;
    private boolean enableHttp;
    private boolean enableHttps;

    /**
     * Console texts looked up by the indexes in the inline comments from main, printUsage,
     * createCommand and process, so reordering entries changes which text each call prints.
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
            /* 13 */decryptString(xorChars(""))};

    private static final PairOption DOMAIN_OPTION;
    private static final PairOption HTTP_OPTION;
    private static final PairOption HTTPS_OPTION;
    private static final SingleOption HELP_OPTION;
    private static final CommandLine CMD;

    static {
        DOMAIN_OPTION =
                new PairOption(decryptString(xorChars("")),
                        decryptString(xorChars("")),
                        false,
                        Integer.MAX_VALUE);

        HTTP_OPTION =
                new PairOption(decryptString(xorChars("")),
                        false,
                        Integer.MAX_VALUE);

        HTTPS_OPTION =
                new PairOption(decryptString(xorChars("")),
                        false,
                        Integer.MAX_VALUE);

        HELP_OPTION =
                new SingleOption(decryptString(xorChars("")),
                        false,
                        Integer.MAX_VALUE);

        // The option objects are built once at class load and shared by every run, and CMD must
        // hold all four before main calls setArguments.
        CMD =
                new CommandLine(new Option[]{
                        DOMAIN_OPTION,
                        HTTP_OPTION,
                        HTTPS_OPTION,
                        HELP_OPTION,
                });
    }

    /**
     * Exit status 0 follows only a successful execute. An IllegalArgumentException raised anywhere
     * in the try prints usage, and any other exception prints messages[0] followed by its message.
     */
    public static void main(String[] args) {
        try {
            CMD.setArguments(args);
            if (CMD.isSet(HELP_OPTION)) {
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
        // Status 1 ends every path that did not already exit with 0 above.
        System.exit(1);
    }

    private static void printUsage() {
        System.out.println(messages[3]);
        System.out.println();
        System.out.println(messages[5]);
        System.out.println();
        System.out.println(messages[4]);
        System.out.println(messages[2]);
        System.out.println(messages[1]);
        System.out.println(messages[6]);
    }

    /**
     * The domain goes through getStringValue, while each flag goes through getBooleanRequiredValue
     * with its own text (8 or 7) and the shared text 9.
     */
    private static AbstractCommand createCommand() throws Exception{
        String domain = getStringValue(CMD, DOMAIN_OPTION, messages[10]);
        boolean enableHttp = getBooleanRequiredValue(CMD, HTTP_OPTION, messages[8], messages[9]);
        boolean enableHttps = getBooleanRequiredValue(CMD, HTTPS_OPTION, messages[7], messages[9]);

        return new AddServiceWebdavCommand(getConfigFile(), domain, enableHttp, enableHttps);
    }

    public AddServiceWebdavCommand(String configFile, String domain,
                                   boolean enableHttp, boolean enableHttps) throws ManagerException{
        super(configFile);
        this.domain = domain;
        this.enableHttp = enableHttp;
        this.enableHttps = enableHttps;
    }

    @Override
    protected void process() throws Exception{
        DomainDescriptor domainDescriptor = getDomainDescriptor(domain);

        // When a WebDAV descriptor is already present, only messages[12] is printed and nothing is
        // written.
        if (isServiceExists(domainDescriptor, WebDavServiceDescriptor.class)) {
            System.out.println(messages[12]);
        } else {
            System.out.println(messages[13]);

            // addService combines the current transport services with the new descriptor, and the
            // resulting array is what gets written back.
            TransportServiceDescriptor[] services =
                    addService(domainDescriptor.findServiceDescriptors(TRANSPORT_SERVICES),
                            new WebDavServiceDescriptor(
                                    enableHttp,
                                    enableHttps));

            Configuration[] configurations = domainDescriptor.getConfigurations();

            if (isDomainRunning(domain)) {
                manager.stopDomain(domain);
                // The finally block restarts the domain even when setTransportServices throws, so
                // a failed write does not leave it stopped, and the exception still propagates.
                try {
                    manager.setTransportServices(domain, services, configurations);
                } finally {
                    manager.startDomain(domain);
                }
                if (AbstractCommand.loopGuard != 0) {
                    manager.setTransportServices(domain, services, configurations);
                }
            } else {
                manager.setTransportServices(domain, services, configurations);
            }

            System.out.println(messages[11]);
        }
    }

    /**
     * Only a one-character input is changed, by XOR with 0x8; any other length passes through as
     * its char array.
     */
    private static char[] xorChars(String input) {
        char[] source = input.toCharArray();
        if (source.length == 1) {
            source[0] ^= 0x8;
        }
        return source;
    }

    /**
     * Works in place on the given array, XORing each char with a key chosen by index modulo 5
     * (0→111, 1→57, 2→41, 3→6, 4→8); for example, index 7 gives 7 % 5 = 2 and key 41. The result
     * is interned.
     */
    private static java.lang.String decryptString(char[] encryptedValue) {
        char[] decryptedValue = encryptedValue;
        for (int i = 0, max = decryptedValue.length; i < max; ++i) {
            decryptedValue[i] = (char) (decryptedValue[i] ^ ((i % 5) == 3 ? 6 : (i % 5) == 2 ? 41 : (i % 5) == 1 ? 57 : (i % 5) == 0 ? 111 : 8));
        }
        return new java.lang.String(decryptedValue).intern();
    }

}
