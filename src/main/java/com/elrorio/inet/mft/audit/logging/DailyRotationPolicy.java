/*
 * Rotates log files once a day, based on the date held in each file's name. isRotationDue parses
 * the name with a date pattern, adds one calendar day and reports true once the current time is
 * past that point. A name that cannot be parsed gives false, so such a file is never rotated by
 * this policy.
 */
package com.elrorio.inet.mft.audit.logging;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public final class DailyRotationPolicy extends RotationPolicy {

	public DailyRotationPolicy(String directory) {
		super(directory);
	}

	private static final String dateFormatDirective = decode(toChars(""));
    
	/**
	 * For a name that parses to time T, rotation is due when now is after T plus one day;
	 * SimpleDateFormat parses from the start of the name, so a trailing suffix after the date does
	 * not stop the parse.
	 */
	public boolean isRotationDue(File file) {
		try {	
			Calendar cal = GregorianCalendar.getInstance();
			cal.setTime(new SimpleDateFormat(dateFormatDirective).parse(file.getName()));
			cal.add(Calendar.DAY_OF_YEAR, 1);
			return GregorianCalendar.getInstance().after(cal);
		}
		catch (Exception e) {
			// name doesn't match pattern
			return false;
		}
	}
	
    /**
     * Only a one-character input is XORed here first; other lengths are returned unchanged for
     * decode.
     */
    private static char[] toChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) { chars[0] ^= 0x17; }
        return chars;
    }
    
    /**
     * XORs each character with a key chosen by its index modulo 5, then interns the result.
     */
    private static String decode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= i % 5 == 0 ? 0x1c : i % 5 == 1 ? 0x2a : i % 5 == 2 ? 0x5c : i % 5 == 3 ? 0x78 : 0x17;
        }
        return new String(chars).intern();
    }
}
