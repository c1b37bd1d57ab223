/*
 * Counts records by content type when that type begins with any prefix in ERRORS. update looks up
 * the inherited entry keyed by the whole content type and increments it. getErrors and
 * getErrorCount read the tallies back. clone copies the mappings to a new instance.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.TransferRecord;

public class TopErrors extends AbstractComplexMetrics {

    private static final String NAME = unscrambleToString(toScrambledChars(""));
    /**
     * Prefixes checked in order by isErrorCode; adding one here widens what is counted.
     */
    private static final String[] ERRORS = {"", "", ""};

    public String getName() {
        return NAME;
    }

    public String[] getErrors() {
        return getKeys();
    }

    public long getErrorCount(String errorKey) {
        return getValue(errorKey);
    }

    public void update(Report report, TransferRecord record) {
        String contentType = record.getContentType();

        // The null check must come first, because isErrorCode calls startsWith on the key.
        if (contentType != null && isErrorCode(contentType)) {
            // The full content type, not the matched prefix, becomes the key, so two codes sharing
            // a prefix are counted apart.
            getEntry(contentType).increment();
        }
    }

    @Override
    public Object clone() {
        TopErrors errors = new TopErrors();

        // The copy starts with every error key the source holds now.
        errors.metricses.putAll(metricses);

        return errors;
    }

    /**
     * Returns true at the first prefix the key starts with and false when none match; a null key
     * would throw.
     */
    private boolean isErrorCode(String key) {
        for (int idx = 0; idx < ERRORS.length; idx++) {
            if (key.startsWith(ERRORS[idx])) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return getName();
    }
/**
 * Only a one-character value is changed, by XOR with a constant; other input is returned as its
 * characters.
 */
private static char[] toScrambledChars(String value) {char[] chars = value.toCharArray();
if (chars.length == 1) {
   chars[0] = (char) (chars[0] ^ 35);
   }
return chars;
}

/**
 * Overwrites each character by XOR with the constant picked by index modulo 5, then interns the
 * string.
 */
private static String unscrambleToString(char[] chars) {
for (int idx = 0; idx < chars.length; idx++) {
   chars[idx] = (char) (chars[idx] ^ (char) ((idx) % 5 == 0 ? 104 : ((idx) % 5 == 1 ? 41 : ((idx) % 5 == 2 ? 83 : ((idx) % 5 == 3 ? 105 : 35)))));
   }
return new String(chars).intern();
}
}
