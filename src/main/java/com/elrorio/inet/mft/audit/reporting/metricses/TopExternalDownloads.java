/*
 * Counts records per filename whose content type matches KEY, ignoring case. update takes the
 * filename from the record's description and increments the inherited entry for it. getFilenames
 * and getFileCount report what has been gathered. clone builds a new instance holding the same
 * mappings.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.TransferRecord;

public class TopExternalDownloads extends AbstractComplexMetrics {

    public static final String KEY = unscrambleToString(toScrambledChars(""));
    private static final String NAME = unscrambleToString(toScrambledChars(""));

    public String getName() {
        return NAME;
    }

    public String[] getFilenames() {
        return getKeys();
    }

    public long getFileCount(String filename) {
        return getValue(filename);
    }

    public void update(Report report, TransferRecord record) {
        String type = record.getContentType();
        String filename = record.getDescription();

        // equalsIgnoreCase returns false for null, so records with no content type are ignored, as
        // are those with no description.
        if (KEY.equalsIgnoreCase(type) && filename != null) {
            getEntry(filename).increment();
        }
    }

    @Override
    public Object clone() {
        TopExternalDownloads copy = new TopExternalDownloads();

        // The copy receives the source's mappings as they stand when clone runs.
        copy.metricses.putAll(metricses);

        return copy;
    }

    @Override
    public String toString() {
        return getName();
    }
/**
 * Gives back value's characters, XORing the only character with a constant when the length is one.
 */
private static char[] toScrambledChars(String value) {char[] chars = value.toCharArray();
if (chars.length == 1) {
   chars[0] = (char) (chars[0] ^ 69);
   }
return chars;
}

/**
 * Each position is XORed with one of five constants, chosen by index modulo 5; the input array is
 * modified and the interned string returned.
 */
private static String unscrambleToString(char[] chars) {
for (int idx = 0; idx < chars.length; idx++) {
   chars[idx] = (char) (chars[idx] ^ (char) ((idx) % 5 == 0 ? 5 : ((idx) % 5 == 1 ? 63 : ((idx) % 5 == 2 ? 77 : ((idx) % 5 == 3 ? 93 : 69)))));
   }
return new String(chars).intern();
}
}
