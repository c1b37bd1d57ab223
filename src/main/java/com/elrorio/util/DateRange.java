package com.elrorio.util;

import java.util.Calendar;
import java.util.Date;

/**
 * A range of dates, in the default time zone.
 */
public class DateRange extends Range {

    public DateRange(Date start, Date end) {
        super(start, end);
    }

    /** The day that holds the date. */
    public static DateRange getDay(Date date) {
        return around(date, Calendar.DAY_OF_MONTH);
    }

    /** The month that holds the date. */
    public static DateRange getMonth(Date date) {
        return around(date, Calendar.MONTH);
    }

    /** The year that holds the date. */
    public static DateRange getYear(Date date) {
        return around(date, Calendar.YEAR);
    }

    private static DateRange around(Date date, int unit) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Fields are cleared from the smallest up, down to midnight of the date's day.
        c.set(Calendar.MILLISECOND, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.HOUR_OF_DAY, 0);
        // Month and year ranges start on day 1.
        if (unit != Calendar.DAY_OF_MONTH) {
            c.set(Calendar.DAY_OF_MONTH, 1);
        }
        if (unit == Calendar.YEAR) {
            c.set(Calendar.MONTH, Calendar.JANUARY);
        }
        Date start = c.getTime();
        // The end is the start of the next unit; add carries over, so a December month ends on the
        // first of January of the next year.
        c.add(unit, 1);
        return new DateRange(start, c.getTime());
    }
}
