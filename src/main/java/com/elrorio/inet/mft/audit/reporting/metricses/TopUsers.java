/*
 * Counts records per user when the content type matches KEY, ignoring case. The username is read
 * from the record's remote path, and each match increments the inherited entry for it.
 * getUsernames and getSessionCount return the totals. clone gives a new instance the same
 * mappings.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.TransferRecord;

public class TopUsers extends AbstractComplexMetrics {

    public static final String KEY = unscrambleToString(toScrambledChars(""));
    private static final String NAME = unscrambleToString(toScrambledChars(""));

    public String getName() {
        return NAME;
    }

    public String[] getUsernames() {
        return getKeys();
    }

    public long getSessionCount(String username) {
        return getValue(username);
    }

    public void update(Report report, TransferRecord record) {
        String operation = record.getContentType();
        // The count key here is the record's remote path, not its description or owner.
        String username = record.getRemotePath();

        // A null operation fails equalsIgnoreCase, and a null remote path skips the record.
        if (KEY.equalsIgnoreCase(operation) && username != null) {
            getEntry(username).increment();
        }
    }

    @Override
    public Object clone() {
        TopUsers copy = new TopUsers();

        // putAll gives the copy every user mapping the source holds now.
        copy.metricses.putAll(metricses);

        return copy;
    }

    @Override
    public String toString() {
        return getName();
    }
/**
 * Leaves value's characters alone unless there is exactly one, which is XORed with a constant.
 */
private static char[] toScrambledChars(String value) {char[] chars = value.toCharArray();
if (chars.length == 1) {
   chars[0] = (char) (chars[0] ^ 27);
   }
return chars;
}

/**
 * Modifies the array in place by XOR with one of five constants picked by index modulo 5, then
 * interns it.
 */
private static String unscrambleToString(char[] chars) {
for (int idx = 0; idx < chars.length; idx++) {
   chars[idx] = (char) (chars[idx] ^ (char) ((idx) % 5 == 0 ? 54 : ((idx) % 5 == 1 ? 29 : ((idx) % 5 == 2 ? 97 : ((idx) % 5 == 3 ? 93 : 27)))));
   }
return new String(chars).intern();
}
}
