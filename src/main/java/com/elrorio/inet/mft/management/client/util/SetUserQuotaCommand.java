/*
 * Command-line tool that sets upload, download or combined transfer limits on one account within a
 * domain. main parses the arguments into the shared static CMD, and createCommand reads the
 * domain, user and quota values from it and builds the command. process, this class's override of
 * the inherited hook, loads the Account, rewrites its three quota fields and stores it back
 * through the manager. A combined transfer limit excludes the separate limits, and each run
 * overwrites all three fields, so a limit not given is cleared.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Quota;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class SetUserQuotaCommand extends AbstractCommand {

    private static final PairOption DOMAIN_OPT;
    private static final SingleOption HELP_OPT;
    private static final PairOption UPLOAD_QUOTA_OPT;
    private static final PairOption UPLOAD_RESET_OPT;
    private static final PairOption DOWNLOAD_QUOTA_OPT;
    private static final PairOption DOWNLOAD_RESET_OPT;
    private static final PairOption TRANSFER_QUOTA_OPT;
    private static final PairOption TRANSFER_RESET_OPT;
    /**
     * Account name option; this command needs both a domain and a user.
     */
    private static final PairOption USER_OPT;
    /**
     * Shared by main, createCommand and quotaSet, and setArguments in main must run first.
     */
    private static final CommandLine CMD;
    /**
     * Quota amounts are multiplied by this, so 2 becomes 2097152.
     */
    private static final int        QUOTA_FACTOR;
    /**
     * Reset period used when a quota is present without its reset option.
     */
    private static final Long       DEFAULT_RESET_PERIOD;
    /**
     * Reset periods are multiplied by this, so 3 becomes 259200000.
     */
    private static final long TIME_FACTOR;

    private String domain;
    /**
     * Account name within domain, passed to getAccount.
     */
    private String account;
    private Quota  uploadQuota;
    private Quota  downloadQuota;
    private Quota  transferQuota;

    public static void main(String[] args) {
        try {
            CMD.setArguments(args);
            // With help set, usage is printed and the process exits with status 1 before domain,
            // user or quotas are read.
            if (CMD.isSet(HELP_OPT)) {
                printUsage();
                System.exit(1);
            }
            AbstractCommand command =
                createCommand();
            command.execute();
        } catch (Exception e) {
            System.out.println(encodedStrings[0] + e.getMessage());
        }
    }

    private static void printUsage() {
        System.out.println(encodedStrings[11]);
        System.out.println();
        System.out.println(encodedStrings[4]);
        System.out.println();
        System.out.println(encodedStrings[9]);
        System.out.println(encodedStrings[7]);
        System.out.println(encodedStrings[3]);
        System.out.println(encodedStrings[2]);
        System.out.println(encodedStrings[1]);
        System.out.println(encodedStrings[10]);
        System.out.println(encodedStrings[5]);
        System.out.println(encodedStrings[6]);
        System.out.println(encodedStrings[8]);
    }

    /**
     * Reads domain and user first. With no quota option given, upload and download come from
     * getLongValue with a null default, and transfer only if both are null. With any quota option
     * given, each quota is parsed from its own option or left null.
     */
    private static AbstractCommand createCommand() throws Exception {
        String domain = getStringValue(CMD, DOMAIN_OPT, encodedStrings[16]);
        String user = getStringValue(CMD, USER_OPT, encodedStrings[14]);
        Long uploadQuota = !quotaSet() ?
                           getLongValue(CMD, UPLOAD_QUOTA_OPT, encodedStrings[15], null) :
                           ((CMD.isSet(UPLOAD_QUOTA_OPT)) ?
                                new Long(CMD.getOptionValue(UPLOAD_QUOTA_OPT)) : null);
        // A reset value is read only for a non-null quota, with DEFAULT_RESET_PERIOD as the
        // fallback.
        Long uploadReset = (uploadQuota != null) ?
                           getLongValue(CMD, UPLOAD_RESET_OPT, encodedStrings[12], DEFAULT_RESET_PERIOD) : null;
        Long downloadQuota = !quotaSet() ?
                             getLongValue(CMD, DOWNLOAD_QUOTA_OPT, encodedStrings[17], null) :
                             ((CMD.isSet(DOWNLOAD_QUOTA_OPT)) ?
                                  new Long(CMD.getOptionValue(DOWNLOAD_QUOTA_OPT)) : null);
        Long downloadReset =  (downloadQuota != null) ?
                              getLongValue(CMD, DOWNLOAD_RESET_OPT, encodedStrings[19], DEFAULT_RESET_PERIOD) : null;
        // Example: giving the transfer option 20 alone makes upload and download null through
        // direct parsing and transfer 20.
        Long transferQuota = !quotaSet() && uploadQuota == null && downloadQuota == null ?
                              getLongValue(CMD, TRANSFER_QUOTA_OPT, encodedStrings[13], null) :
                              ((CMD.isSet(TRANSFER_QUOTA_OPT)) ?
                                   new Long(CMD.getOptionValue(TRANSFER_QUOTA_OPT)) : null);
        Long transferReset = (transferQuota != null) ?
                             getLongValue(CMD, TRANSFER_RESET_OPT, encodedStrings[18], DEFAULT_RESET_PERIOD) : null;

        // Scaling is done in long arithmetic, so transfer 20 with no reset option yields
        // Quota(20971520, 864000000). Very large inputs wrap past Long.MAX_VALUE without an error.
        return new SetUserQuotaCommand(
                getConfigFile(),
                domain,
                user,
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
     * Tells createCommand whether any quota was named explicitly on the command line.
     */
    private static boolean quotaSet() {
        return CMD.isSet(UPLOAD_QUOTA_OPT) || CMD.isSet(DOWNLOAD_QUOTA_OPT) || CMD.isSet(TRANSFER_QUOTA_OPT);
    }

    public SetUserQuotaCommand(
            String configPath,
            String domain,
            String account,
            Quota uploadQuota,
            Quota downloadQuota,
            Quota transferQuota) throws ManagerException {
        super(configPath);
        this.domain = domain;
        this.account = account;
        this.uploadQuota = uploadQuota;
        this.downloadQuota = downloadQuota;
        this.transferQuota = transferQuota;
    }

    @Override
    protected void process() throws Exception {
        System.out.println(encodedStrings[21]);
        try {
            // The account is read, changed locally by setQuotas and written back whole. setQuotas
            // must run before setAccount, or the old quotas are saved.
            Account acc = getAccount(domain, account);
            setQuotas(acc);
            manager.setAccount(domain, acc);
            System.out.println(encodedStrings[20] + account + encodedStrings[23]);
        } catch (NoSuchAccountException e) {
            // A missing account is reported with the same prefix as success but a different
            // suffix, and nothing is written.
            System.out.println(encodedStrings[20] + account + encodedStrings[22]);
        }
    }

    /**
     * Writes all three quota fields on each call. A transfer quota clears upload and download.
     * Otherwise transfer is cleared and upload and download are copied as they are, so a null one
     * clears that limit.
     */
    private void setQuotas(Account acc) {
        if (transferQuota != null) {
            acc.setTransfersQuota(transferQuota);
            acc.setUploadsQuota(null);
            acc.setDownloadsQuota(null);
        } else {
            acc.setTransfersQuota(null);
            acc.setUploadsQuota(uploadQuota);
            acc.setDownloadsQuota(downloadQuota);
        }

    }

    static {
        // encodedStrings is assigned later in textual order and would still be null here, so
        // option construction must not read it.
        DOMAIN_OPT = new PairOption(decryptString(xorChars("")), decryptString(xorChars("")), false, Integer.MAX_VALUE);
        HELP_OPT = new SingleOption(decryptString(xorChars("")), false, Integer.MAX_VALUE);
        UPLOAD_QUOTA_OPT = new PairOption(decryptString(xorChars("")), decryptString(xorChars("")), false, Integer.MAX_VALUE);
        UPLOAD_RESET_OPT = new PairOption(decryptString(xorChars("")), decryptString(xorChars("")), false, Integer.MAX_VALUE);
        DOWNLOAD_QUOTA_OPT = new PairOption(decryptString(xorChars("")), decryptString(xorChars("")), false, Integer.MAX_VALUE);
        DOWNLOAD_RESET_OPT = new PairOption(decryptString(xorChars("")), decryptString(xorChars("")), false, Integer.MAX_VALUE);
        TRANSFER_QUOTA_OPT = new PairOption(decryptString(xorChars("")), decryptString(xorChars("")), false, Integer.MAX_VALUE);
        TRANSFER_RESET_OPT = new PairOption(decryptString(xorChars("")), decryptString(xorChars("")), false, Integer.MAX_VALUE);
        USER_OPT = new PairOption(decryptString(xorChars("")), decryptString(xorChars("")), false, Integer.MAX_VALUE);
        CMD = new CommandLine(new Option[]{DOMAIN_OPT, USER_OPT, HELP_OPT, UPLOAD_QUOTA_OPT, UPLOAD_RESET_OPT, DOWNLOAD_QUOTA_OPT, DOWNLOAD_RESET_OPT, TRANSFER_QUOTA_OPT, TRANSFER_RESET_OPT});
        QUOTA_FACTOR = 1048576;
        DEFAULT_RESET_PERIOD = new Long(10L);
        TIME_FACTOR = 86400000L;
    }
    /**
     * Returns a copy from toCharArray. A one-char input is XORed with a fixed value, and any other
     * length is returned as is.
     */
    private static char[] xorChars(String encryptString) {
        char[] chars = encryptString.toCharArray();
        if ( chars.length == 1 ) {
            chars[0] ^= 0x5;
        }
        return chars;
    }
    /**
     * Each char is XORed in place with entry i % 5 of a five-entry key, then the String is
     * interned.
     */
    private static String decryptString(char[] chars) {
        char[] keys = new char[] { "S".toCharArray()[0], 0xb, 0xe,
                                   "C".toCharArray()[0], 0x5 };
        for ( int i=0, size=chars.length; i < size; i++ ) {
            chars[i] ^= keys[i%5];
        }
        return new String(chars).intern();
    }

    /**
     * Indexed messages for main, printUsage, createCommand and process. The array is filled during
     * class initialisation, after the static block.
     */
    private static final String[] encodedStrings = new String[] {decryptString(xorChars("") ),
decryptString(xorChars("") ),
decryptString(xorChars("") ),
decryptString(xorChars("") ),
decryptString(xorChars("") ),
decryptString(xorChars("") ),
decryptString(xorChars("")),
decryptString(xorChars("")),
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
decryptString(xorChars("") ),
decryptString(xorChars("") ),
decryptString(xorChars("") ),
decryptString(xorChars("") ),
decryptString(xorChars("") ),
decryptString(xorChars("") )}
 ;}
