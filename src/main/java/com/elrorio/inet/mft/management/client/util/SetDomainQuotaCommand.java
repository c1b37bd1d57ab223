/*
 * Command-line tool that reads a domain name and upload, download or combined transfer limits,
 * scales them into Quota objects and writes them as limit descriptors among the domain's
 * restriction services. main parses the arguments into the shared static CMD, and createCommand
 * reads the values from it and builds the command. process, this class's override of the inherited
 * hook, fetches the domain's service descriptors, strips the old limit descriptors, appends the
 * new ones and hands the list to the manager. A combined transfer limit takes precedence, so when
 * it is present no separate upload or download limit is written.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxDownloadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxTransfersServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxUploadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.vfs.Quota;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class SetDomainQuotaCommand extends AbstractCommand {

    /**
     * Option objects are built in the static block and registered with CMD, so isSet and
     * getOptionValue can query them once setArguments has run.
     */
    private static final PairOption DOMAIN_OPT;
    private static final SingleOption HELP_OPT;
    private static final PairOption UPLOAD_QUOTA_OPT;
    private static final PairOption UPLOAD_RESET_OPT;
    private static final PairOption DOWNLOAD_QUOTA_OPT;
    private static final PairOption DOWNLOAD_RESET_OPT;
    private static final PairOption TRANSFER_QUOTA_OPT;
    private static final PairOption TRANSFER_RESET_OPT;
    /**
     * Shared parser read by main, createCommand and quotaSet. main must call setArguments before
     * the other two query this static instance.
     */
    private static final CommandLine CMD;
    /**
     * Multiplier for quota amounts: a value of 5 becomes 5 × 1048576 = 5242880 in the Quota passed
     * on.
     */
    private static final int        QUOTA_FACTOR;
    /**
     * Reset period used when a quota is given without its reset option. It is passed as the
     * default to getLongValue.
     */
    private static final Long       DEFAULT_RESET_PERIOD;
    /**
     * Multiplier for reset periods: the default 10 becomes 10 × 86400000 = 864000000.
     */
    private static final long TIME_FACTOR;

    private String domain;
    /**
     * Each quota is null when that limit was not requested, and addNewQuotas writes only the
     * non-null ones.
     */
    private Quota  uploadQuota;
    private Quota  downloadQuota;
    private Quota  transferQuota;

    public static void main(String[] args) {
        try {
            CMD.setArguments(args);
            // Help short-circuits everything: usage is printed and the JVM exits with status 1
            // before any other option is read.
            if (CMD.isSet(HELP_OPT)) {
                printUsage();
                System.exit(1);
            }
            AbstractCommand command =
                createCommand();
            command.execute();
        } catch (Exception e) {
            System.out.println(encodedStrings[10] + e.getMessage());
        }
    }

    private static void printUsage() {
        // Usage lines are printed in this index order, with a blank line after each of the first
        // two.
        System.out.println(encodedStrings[5]);
        System.out.println();
        System.out.println(encodedStrings[3]);
        System.out.println();
        System.out.println(encodedStrings[2]);
        System.out.println(encodedStrings[6]);
        System.out.println(encodedStrings[7]);
        System.out.println(encodedStrings[8]);
        System.out.println(encodedStrings[0]);
        System.out.println(encodedStrings[4]);
        System.out.println(encodedStrings[9]);
        System.out.println(encodedStrings[1]);
    }

    /**
     * When none of the three quota options is on the command line, upload and download are read
     * through getLongValue with a null default. In that case transfer is read the same way only if
     * both of those came back null. When any quota option is present, each quota is parsed
     * straight from its own option or left null.
     */
    private static AbstractCommand createCommand() throws Exception {
        String domain = getStringValue(CMD, DOMAIN_OPT, encodedStrings[19]);
        Long uploadQuota = !quotaSet() ?
                           getLongValue(CMD, UPLOAD_QUOTA_OPT, encodedStrings[16], null) :
                           ((CMD.isSet(UPLOAD_QUOTA_OPT)) ?
                                new Long(CMD.getOptionValue(UPLOAD_QUOTA_OPT)) : null);
        // A reset value is read only for a non-null quota, falling back to DEFAULT_RESET_PERIOD.
        Long uploadReset = (uploadQuota != null) ?
                           getLongValue(CMD, UPLOAD_RESET_OPT, encodedStrings[17], DEFAULT_RESET_PERIOD) : null;
        Long downloadQuota = !quotaSet() ?
                             getLongValue(CMD, DOWNLOAD_QUOTA_OPT, encodedStrings[21], null) :
                             ((CMD.isSet(DOWNLOAD_QUOTA_OPT)) ?
                                  new Long(CMD.getOptionValue(DOWNLOAD_QUOTA_OPT)) : null);
        Long downloadReset =  (downloadQuota != null) ?
                              getLongValue(CMD, DOWNLOAD_RESET_OPT, encodedStrings[18], DEFAULT_RESET_PERIOD) : null;
        // Example: with only the upload option given as 5, quotaSet is true, so transfer stays
        // null unless its own option is also set.
        Long transferQuota = !quotaSet() && uploadQuota == null && downloadQuota == null ?
                              getLongValue(CMD, TRANSFER_QUOTA_OPT, encodedStrings[20], null) :
                              ((CMD.isSet(TRANSFER_QUOTA_OPT)) ?
                                   new Long(CMD.getOptionValue(TRANSFER_QUOTA_OPT)) : null);
        Long transferReset = (transferQuota != null) ?
                             getLongValue(CMD, TRANSFER_RESET_OPT, encodedStrings[22], DEFAULT_RESET_PERIOD) : null;

        // Each Quota is amount × QUOTA_FACTOR and reset × TIME_FACTOR in long arithmetic. Upload 5
        // with no reset option gives Quota(5242880, 864000000), and products beyond Long.MAX_VALUE
        // wrap without an error.
        return new SetDomainQuotaCommand(
                getConfigFile(),
                domain,
                ((uploadQuota != null) ?
                    new Quota(uploadQuota.longValue() * QUOTA_FACTOR, uploadReset.longValue() * TIME_FACTOR) :
                    null),
                ((downloadQuota != null) ?
                    new Quota(downloadQuota.longValue() * QUOTA_FACTOR, downloadReset.longValue() * TIME_FACTOR) :
                    null),
                ((transferQuota != null) ?
                    new Quota(transferQuota.longValue() * QUOTA_FACTOR, transferReset.longValue() * TIME_FACTOR) :
                    null)
        );
    }

    /**
     * True when any of the three quota options appears on the command line. createCommand uses it
     * to choose between direct parsing and getLongValue.
     */
    private static boolean quotaSet() {
        return CMD.isSet(UPLOAD_QUOTA_OPT) || CMD.isSet(DOWNLOAD_QUOTA_OPT) || CMD.isSet(TRANSFER_QUOTA_OPT);
    }

    /**
     * Stores quotas that are already scaled; null ones count as absent in addNewQuotas.
     */
    public SetDomainQuotaCommand(
            String configPath,
            String domain,
            Quota uploadQuota,
            Quota downloadQuota,
            Quota transferQuota) throws ManagerException {
        super(configPath);
        this.domain = domain;
        this.uploadQuota = uploadQuota;
        this.downloadQuota = downloadQuota;
        this.transferQuota = transferQuota;
    }

    @Override
    protected void process() throws Exception {
        System.out.println(encodedStrings[14]);
        try {
            DomainDescriptor dd = getDomainDescriptor(domain);
            // Arrays.asList is fixed-size, so it is copied into a LinkedList. That lets
            // removeOldQuotas delete entries through the iterator and addNewQuotas append to it.
            List services = new LinkedList(Arrays.asList(dd.findServiceDescriptors(RESTRICTIONS_SERVICES)));
            // Removal must come first; if the order were reversed, the freshly added limit
            // descriptors would be stripped again.
            removeOldQuotas(services);
            addNewQuotas(services);
            // The list still holds every non-limit restriction descriptor kept from before, so
            // those are passed along with the new limits.
            manager.setRestrictionServices(domain,
                                    (ServiceDescriptor[]) services.toArray(new ServiceDescriptor[services.size()]));
            System.out.println(encodedStrings[15] + domain + encodedStrings[12]);
        } catch (NoSuchDomainException e) {
            // A missing domain is reported and the exception swallowed, and nothing is sent to the
            // manager.
            System.out.println(encodedStrings[11] + domain + encodedStrings[13]);
        }
    }

    /**
     * Drops every upload, download and transfer limit descriptor whichever new quotas are set, so
     * a limit not given in this run is removed too. Other descriptors keep their order.
     */
    private void removeOldQuotas(List services) {
        Iterator iter = services.iterator();
        while (iter.hasNext()) {
            ServiceDescriptor sd = (ServiceDescriptor) iter.next();
            if (sd instanceof MaxUploadsServiceDescriptor ||
                sd instanceof MaxDownloadsServiceDescriptor ||
                sd instanceof MaxTransfersServiceDescriptor) {
                iter.remove();
            }
        }

    }

    /**
     * A transfer quota wins, and when it is set the upload and download quotas are ignored.
     * Otherwise upload and download are each appended only if non-null, and with all three null
     * the list ends up with no limit descriptors.
     */
    private void addNewQuotas(List services) {
        if (transferQuota != null) {
            services.add(new MaxTransfersServiceDescriptor(transferQuota.getBytes(), transferQuota.getResetPeriod()));
        } else {
            if (uploadQuota != null) {
                services.add(new MaxUploadsServiceDescriptor(uploadQuota.getBytes(), uploadQuota.getResetPeriod()));
            }
            if (downloadQuota != null) {
                services.add(new MaxDownloadsServiceDescriptor(downloadQuota.getBytes(), downloadQuota.getResetPeriod()));
            }
        }
    }


    static {
        // Class initialisation runs in textual order and encodedStrings is assigned further down,
        // so this block must not read encodedStrings.
        DOMAIN_OPT = new PairOption(decryptString(xorChars("")), decryptString(xorChars("")), false, Integer.MAX_VALUE);
        HELP_OPT = new SingleOption(decryptString(xorChars("")), false, Integer.MAX_VALUE);
        UPLOAD_QUOTA_OPT = new PairOption(decryptString(xorChars("")), decryptString(xorChars("")), false, Integer.MAX_VALUE);
        UPLOAD_RESET_OPT = new PairOption(decryptString(xorChars("")), decryptString(xorChars("")), false, Integer.MAX_VALUE);
        DOWNLOAD_QUOTA_OPT = new PairOption(decryptString(xorChars("")), decryptString(xorChars("")), false, Integer.MAX_VALUE);
        DOWNLOAD_RESET_OPT = new PairOption(decryptString(xorChars("")), decryptString(xorChars("")), false, Integer.MAX_VALUE);
        TRANSFER_QUOTA_OPT = new PairOption(decryptString(xorChars("")), decryptString(xorChars("")), false, Integer.MAX_VALUE);
        TRANSFER_RESET_OPT = new PairOption(decryptString(xorChars("")), decryptString(xorChars("")), false, Integer.MAX_VALUE);
        CMD = new CommandLine(new Option[]{DOMAIN_OPT, HELP_OPT, UPLOAD_QUOTA_OPT, UPLOAD_RESET_OPT, DOWNLOAD_QUOTA_OPT, DOWNLOAD_RESET_OPT, TRANSFER_QUOTA_OPT, TRANSFER_RESET_OPT});
        QUOTA_FACTOR = 1048576;
        DEFAULT_RESET_PERIOD = new Long(10L);
        TIME_FACTOR = 86400000L;
    }
    /**
     * Returns a fresh array from toCharArray. Only an input of exactly one char is altered, by XOR
     * with a fixed value; longer or empty input passes through unchanged.
     */
    private static char[] xorChars(String encryptString) {
        char[] chars = encryptString.toCharArray();
        if ( chars.length == 1 ) {
            chars[0] ^= 0x55;
        }
        return chars;
    }
    /**
     * XORs each char in place with a five-entry key at index i % 5, so the key repeats (char 7
     * uses entry 2). The result is then interned so equal texts share one String.
     */
    private static String decryptString(char[] chars) {
        char[] keys = new char[] { "X".toCharArray()[0], "U".toCharArray()[0],
                                   "x".toCharArray()[0], 0x15, "U".toCharArray()[0] };
        for ( int i=0, size=chars.length; i < size; i++ ) {
            chars[i] ^= keys[i%5];
        }
        return new String(chars).intern();
    }

    /**
     * Indexed message and prompt texts used by the methods above. As a static initialiser placed
     * after the static block, it is filled during class initialisation, before main runs.
     */
    private static final String[] encodedStrings = new String[] {decryptString(xorChars("") ),
decryptString(xorChars("") ),
decryptString(xorChars("") ),
decryptString(xorChars("") ),
decryptString(xorChars("") ),
decryptString(xorChars("") ),
decryptString(xorChars("") ),
decryptString(xorChars("") ),
decryptString(xorChars("") ),
decryptString(xorChars("") ),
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
decryptString(xorChars(""))} ;}
