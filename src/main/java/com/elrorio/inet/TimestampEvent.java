/*
 * A command event that pairs a date with a string value for a session. Handlers receive it through
 * accept as a TimestampEventHandler. getFormattedDate chooses one of two patterns depending on
 * whether the time has a millisecond part, and getParametersString joins the formatted date and
 * the value with fixed labels. The patterns and labels are computed once at class load.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <b>TimestampEvent class.</b>
 * 
 */
public final class TimestampEvent extends Command {
    /**
     * Used by getFormattedDate when the time has a nonzero millisecond remainder. DATE_FORMAT is
     * used when the time falls on an exact second.
     */
    public static final String DATE_TIME_FORMAT = xorDecode(xorPrepare(""));
    public static final String DATE_FORMAT = xorDecode(xorPrepare(""));

    private final Date date;
    private final String value;
    private static final String[] strings = {
        xorDecode(xorPrepare("")),
        xorDecode(xorPrepare("")),
        xorDecode(xorPrepare(""))
    };

    /**
     * Constructs a new <code>TimestampEvent</code>.
     * @param context Dispatcher of the event.
     * @param date Timestamp.
     * @param value Value.
     */
    public TimestampEvent(Session context, Date date, String value) {
        super(context);
        Assert.notNull(date);
        this.date = date;
        Assert.isValidString(value);
        this.value = value;
    }

    /**
     * Returns the timestamp.
     * @return The timestamp.
     */
    public Date getDate() {
        return date;
    }

    /**
     * Returns the formatted timestamp; the format depends on whether
     * the timestamp has a millisecond part.
     * @return The formatted timestamp.
     */
    public String getFormattedDate() {
        // A fresh SimpleDateFormat per call keeps that class, which is not thread-safe, from being
        // shared between callers. It formats in the default time zone and locale.
        SimpleDateFormat sdf;
        // getTime is in milliseconds since the epoch, so 2000 picks DATE_FORMAT and 1500 picks
        // DATE_TIME_FORMAT. Before the epoch the remainder is negative, and any nonzero remainder
        // still picks DATE_TIME_FORMAT.
        if (date.getTime() % 1000 == 0)
            sdf = new SimpleDateFormat(DATE_FORMAT);
        else
            sdf = new SimpleDateFormat(DATE_TIME_FORMAT);
        return sdf.format(date);
    }

    /**
     * Returns the value.
     * @return The value.
     */
    public String getValue() {
        return value;
    }

    @Override
    public String getName() {
        return strings[2];
    }

    @Override
    public String getParametersString() {
        // Calls getFormattedDate on every call, so the pattern chosen always follows the date's
        // millisecond part.
        return strings[1] + getFormattedDate() + strings[0] + value;
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((TimestampEventHandler) eventHandler).onTimestampEvent(this);
    }

    private static char[] xorPrepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x24;
        return chars;
    }

    /**
     * Xors each char in place with one of five keys, chosen by its index modulo 5, and interns the
     * result.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            char key;
            switch (i % 5) {
                case 0:
                    key = 0x17;
                    break;
                case 1:
                    key = 0x4C;
                    break;
                case 2:
                    key = 0x75;
                    break;
                case 3:
                    key = 0x17;
                    break;
                default:
                    key = 0x24;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
