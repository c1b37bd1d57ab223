/*
 * Command carrying a validated label and an optional date. formatDate picks one of two patterns
 * depending on whether the date has a millisecond part. getName and getParametersString build
 * their text from static strings set once in the static block, and accept dispatches to
 * DatedLabelEventHandler.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DatedLabelEvent extends Command {
	public DatedLabelEvent(Session session, String s, Date date1) {
		super(session);
		Assert.isValidString(s);
		label = s;
		date = date1;
	}

	public String getLabel() {
		return label;
	}

	public Date getDate() {
		return date;
	}

	/**
	 * No formatter is shared between calls, since a new SimpleDateFormat is built each time. A
	 * date on a whole second, such as getTime() 5000, uses SHORT_FORMAT; 5001 leaves remainder 1
	 * and uses LONG_FORMAT, as does a negative time such as -1.
	 */
	public String formatDate() {
		if (date == null)
			return null;
		return (date.getTime() % 1000L != 0L ? new SimpleDateFormat(LONG_FORMAT) : new SimpleDateFormat(SHORT_FORMAT)).format(date);
	}

	@Override
	public String getName() {
		return strings[0];
	}

	@Override
	public String getParametersString() {
		// The date is appended through Date.toString, not formatDate, and a null date appears as
		// the text null.
		return strings[1] + label + strings[2] + date;
	}

	@Override
	protected void accept(EventHandler eventhandler) {
		((DatedLabelEventHandler)eventhandler).handle(this);
	}

	/**
	 * Both patterns are public and assigned in the static block, after the strings array is
	 * filled.
	 */
	public static final String SHORT_FORMAT;
	public static final String LONG_FORMAT;
	private final String label;
	private final Date date;
	private static final String strings[];

	static {
		String s[] = new String[3];
		s[0] = xorDecode(toXorChars(""));
		s[1] = xorDecode(toXorChars(""));
		s[2] = xorDecode(toXorChars(""));
		strings = s;
		LONG_FORMAT = xorDecode(toXorChars(""));
		SHORT_FORMAT = xorDecode(toXorChars(""));
	}
	/**
	 * A one-character input is XORed with 0x3e first; any other length is returned unchanged.
	 */
	private static char[] toXorChars(String s) {
		char ac[] = s.toCharArray();
		if (ac.length == 1)
			ac[0] ^= 0x3e;
		return ac;
	}
	// XOR-decodes an obfuscated string constant
	private static String xorDecode(char ac[]) {
		// Each char is XORed with one of five keys picked by index modulo 5, and the result is
		// interned.
		int l = ac.length;
		for (int i = 0; i < l; i++) {
			char c = ac[i];
			int key;
			switch (i % 5) {
				case 0:
					key = 111;
					break;

				case 1:
					key = 35;
					break;

				case 2:
					key = 20;
					break;

				case 3:
					key = 29;
					break;

				default:
					key = 62;
					break;
			}
			ac[i] = (char)(c ^ key);
		}

		return (new String(ac)).intern();
	}
}
