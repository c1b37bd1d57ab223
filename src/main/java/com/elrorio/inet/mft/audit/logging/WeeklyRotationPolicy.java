/*
 * Rotates log files once a week, based on the date held in each file's name. The name is parsed
 * with a date pattern, and rotation is due once the current time is more than one week after the
 * parsed date. Names that cannot be parsed give false and are not rotated.
 */
package com.elrorio.inet.mft.audit.logging;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public final class WeeklyRotationPolicy extends RotationPolicy {

	private static final String dateFormatDirective = decode(toChars(""));

	public WeeklyRotationPolicy(String directory) {
		super(directory);
	}

	/**
	 * For a name that parses to time T, rotation is due when now is later than T plus one
	 * WEEK_OF_YEAR step, which is seven days.
	 */
	public boolean isRotationDue(File file) {
		try {	
			Calendar cal = GregorianCalendar.getInstance();
			cal.setTime(new SimpleDateFormat(dateFormatDirective).parse(file.getName()));
			cal.add(Calendar.WEEK_OF_YEAR, 1);
			return GregorianCalendar.getInstance().after(cal);
		}
		catch (Exception e) {
			// name doesn't match pattern
			return false;
		}
	}
	
    /**
     * A one-character input has its character XORed; other lengths go to decode unchanged.
     */
    private static char[] toChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) { chars[0] ^= 0x4c; }
        return chars;
    }
    
    /**
     * Each character is XORed with one of five keys chosen by its position modulo 5, then the
     * string is interned.
     */
    private static String decode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= i % 5 == 0 ? 0x7e : i % 5 == 1 ? 0x05 : i % 5 == 2 ? 0x6e : i % 5 == 3 ? 0x69 : 0x4c;
        }
        return new String(chars).intern();
    }
	
}
