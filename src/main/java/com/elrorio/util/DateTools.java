package com.elrorio.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Fields of dates, in the default time zone.
 */
public final class DateTools {

    private DateTools() {
    }

    /** The day of the month, from 1. */
    public static int getDay(Date date) {
        return get(date, Calendar.DAY_OF_MONTH);
    }

    /** The hour of the day, 0 to 23. */
    public static int getHour(Date date) {
        return get(date, Calendar.HOUR_OF_DAY);
    }

    /** The month, from 0 (January). */
    public static int getMonth(Date date) {
        return get(date, Calendar.MONTH);
    }

    private static int get(Date date, int field) {
        // A new calendar each call, in the default time zone, so results follow that setting.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(field);
    }
}
