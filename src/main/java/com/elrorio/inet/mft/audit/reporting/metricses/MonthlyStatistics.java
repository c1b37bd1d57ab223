/*
 * Keeps monthly statistics grouped into yearly periods. The base class is built with twelve value
 * slots. Each new period spans the year that contains the given date, and a date's slot is the
 * month number DateTools returns for it. clone rebuilds the same state field by field on a new
 * instance.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.util.DateRange;
import com.elrorio.util.DateTools;
import com.elrorio.util.Range;

import java.util.Date;

public class MonthlyStatistics extends AbstractDateMetrics {

    private static final String NAME = unscrambleToString(toScrambledChars(""));
    private static final int MONTHS_PER_YEAR = 12;

    public MonthlyStatistics() {
        super(MONTHS_PER_YEAR);
    }

    public String getName() {
        return NAME;
    }

    @Override
    public Object clone() {
        MonthlyStatistics copy = new MonthlyStatistics();

        copy.periods.addAll(periods);
        copy.counter = counter;
        // The copy's arrays were sized by its own constructor, so their length sets how much is
        // copied from the source arrays.
        System.arraycopy(uploads, 0, copy.uploads, 0, copy.uploads.length);
        System.arraycopy(downloads, 0, copy.downloads, 0, copy.downloads.length);

        return copy;
    }

    @Override
    protected Range createNewPeriod(Date date) {
        return DateRange.getYear(date);
    }

    @Override
    protected int getValueIndex(Date date) {
        return DateTools.getMonth(date);
    }
/**
 * Returns the characters of value. Only a one-character value has that character XORed with a
 * fixed constant; empty or longer input passes through unchanged.
 */
private static char[] toScrambledChars(String value) {char[] chars = value.toCharArray();
if (chars.length == 1) {
   chars[0] = (char) (chars[0] ^ 58);
   }
return chars;
}

/**
 * Overwrites each character with itself XORed by one of five constants, picked by index modulo 5,
 * and returns the result as an interned string.
 */
private static String unscrambleToString(char[] chars) {
for (int idx = 0; idx < chars.length; idx++) {
   chars[idx] = (char) (chars[idx] ^ (char) ((idx) % 5 == 0 ? 110 : ((idx) % 5 == 1 ? 2 : ((idx) % 5 == 2 ? 39 : ((idx) % 5 == 3 ? 94 : 58)))));
   }
return new String(chars).intern();
}
}
