/*
 * Counts records per host, taken from the record's owner. A record counts only when its content
 * type matches one of two keys, chosen per call. USER_KEY is used when the report carries a valid
 * username, otherwise GENERAL_KEY. getHosts and getSessionCount read the tallies, and clone copies
 * the mappings.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.TransferRecord;
import com.elrorio.util.StringTools;

public class TopHosts extends AbstractComplexMetrics {

    public static final String GENERAL_KEY = unscrambleToString(toScrambledChars(""));
    public static final String USER_KEY = unscrambleToString(toScrambledChars(""));
    private static final String NAME = unscrambleToString(toScrambledChars(""));

    public String getName() {
        return NAME;
    }

    public String[] getHosts() {
        return getKeys();
    }

    public long getSessionCount(String host) {
        return getValue(host);
    }

    public void update(Report report, TransferRecord record) {
        String host = record.getOwner();
        String operation = record.getContentType();

        // Without a host there is no key to count under, so the record is dropped before the
        // operation is checked.
        if (host == null) {
            return;
        }

        // The key depends on the report, not the record: for a report with a valid username only
        // USER_KEY operations count, and for one without, only GENERAL_KEY operations. A null
        // operation matches neither.
        if ((StringTools.isValidString(report.getUsername()) ? USER_KEY : GENERAL_KEY).equalsIgnoreCase(operation)) {
            getEntry(host).increment();
        }
    }

    @Override
    public Object clone() {
        TopHosts copy = new TopHosts();

        // The new instance starts with the same host mappings as the source.
        copy.metricses.putAll(metricses);

        return copy;
    }

    @Override
    public String toString() {
        return getName();
    }
/**
 * Returns value's characters, XORing the character with a constant only when there is exactly one.
 */
private static char[] toScrambledChars(String value) {char[] chars = value.toCharArray();
if (chars.length == 1) {
   chars[0] = (char) (chars[0] ^ 48);
   }
return chars;
}

/**
 * Rewrites each character by XOR with the constant for its index modulo 5, then interns the
 * string.
 */
private static String unscrambleToString(char[] chars) {
for (int idx = 0; idx < chars.length; idx++) {
   chars[idx] = (char) (chars[idx] ^ (char) ((idx) % 5 == 0 ? 12 : ((idx) % 5 == 1 ? 28 : ((idx) % 5 == 2 ? 120 : ((idx) % 5 == 3 ? 36 : 48)))));
   }
return new String(chars).intern();
}
}
