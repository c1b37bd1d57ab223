/*
 * Sums bytes received across records whose content type matches KEY, ignoring case. Each matching
 * update adds to the inherited value, and clone carries that running total over to a new instance.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.TransferRecord;

public class TotalBytesDownloaded extends AbstractMetrics {

    public static final String KEY = xorDecode(toCharBuffer(""));
    private static final String NAME = xorDecode(toCharBuffer(""));

    public String getName() {
        return NAME;
    }

    public void update(Report report, TransferRecord record) {
        String contentType = record.getContentType();
        long bytes = record.getBytesReceived();

        if (KEY.equalsIgnoreCase(contentType)) {
            // A count of -1 is left out; any other value, including zero, is added, so received
            // counts of 100, -1 and 50 total 150.
            if (-1L != bytes) {
                value += bytes;
            }
        }
    }

    @Override
    public Object clone() {
        TotalBytesDownloaded copy = new TotalBytesDownloaded();

        // The total is a primitive, so the copy keeps its own value from here on.
        copy.value = value;

        return copy;
    }
/**
 * Returns value's characters, XORing the character with a constant only when the length is one.
 */
private static char[] toCharBuffer(String value) {char[] chars = value.toCharArray();
if (chars.length == 1) {
   chars[0] = (char) (chars[0] ^ 29);
   }
return chars;
}

/**
 * Each character is XORed in place with the constant for its index modulo 5, and the interned
 * string is returned.
 */
private static String xorDecode(char[] chars) {
for (int idx = 0; idx < chars.length; idx++) {
   chars[idx] = (char) (chars[idx] ^ (char) ((idx) % 5 == 0 ? 86 : ((idx) % 5 == 1 ? 78 : ((idx) % 5 == 2 ? 31 : ((idx) % 5 == 3 ? 2 : 29)))));
   }
return new String(chars).intern();
}
}
