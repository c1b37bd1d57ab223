/*
 * Formats a date as a fixed-width syslog header timestamp of month, day and time: 5 January at
 * 09:03:07 gives "Jan  5 09:03:07". Month abbreviations come from English symbols, so the output
 * doesn't follow the default locale, while the calendar comes from Calendar.getInstance with the
 * default time zone.
 */
package com.elrorio.inet.mft.subsystems.audit.syslog;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

class SyslogDateFormat extends DateFormat {

    private String[] shortMonths;

    public SyslogDateFormat() {
        shortMonths = new DateFormatSymbols(Locale.ENGLISH).getShortMonths();
        setCalendar(Calendar.getInstance());
    }

    public StringBuffer format(Date date, StringBuffer buffer, FieldPosition fieldPosition) {
        // The inherited calendar field is reused, so each call overwrites the time it holds.
        calendar.setTime(date);
        buffer.append(shortMonths[calendar.get(Calendar.MONTH)]).append(' ');
        // The day is padded with a space and the time fields with zeros: day 5 becomes " 5" and
        // minute 3 becomes "03".
        appendPadded(calendar.get(Calendar.DAY_OF_MONTH), ' ', buffer).append(' ');
        appendPadded(calendar.get(Calendar.HOUR_OF_DAY), '0', buffer).append(':');
        appendPadded(calendar.get(Calendar.MINUTE), '0', buffer).append(':');
        appendPadded(calendar.get(Calendar.SECOND), '0', buffer);
        return buffer;
    }

    private StringBuffer appendPadded(int n, char padChar, StringBuffer buffer) {
        // At most one pad character is added, which fits because every field formatted here is
        // below 100.
        if (n < 10) {
            buffer.append(padChar);
        }
        return buffer.append(n);
    }

    public Date parse(String source, ParsePosition pos) {
        return null;
    }
}
