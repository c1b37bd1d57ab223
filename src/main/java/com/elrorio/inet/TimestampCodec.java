/*
 * Turns a TimeRange into one text line and back. Times are held in milliseconds but written as
 * whole seconds, each followed by a zero. read takes the first and third space-separated fields
 * and scales them back to milliseconds.
 */
package com.elrorio.inet;

import com.elrorio.util.StringTools;
import com.elrorio.util.event.Event;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class TimestampCodec extends BaseMessageCodec {
	private static final byte TYPE_ID = 84;

	private static final int MILLIS_PER_SECOND = 1000;

	private static final String CHARSET = decodeString(toXorChars(""));

	@Override
	public byte getId() { return TYPE_ID; }

	@Override
	public Class getMessageClass() { return TimeRange.class; }

	@Override
	public FileJob read(InputStream in)
			throws IOException {
		String line = readLine (in);
		String[] parts = StringTools.split (line, " ", false);
		// parts[1] and parts[3] hold the zeros written by write and are ignored; a line with fewer
		// than three fields throws ArrayIndexOutOfBoundsException.
		long startTime = Long.parseLong (parts[0]) * 1000L;
		long endTime = Long.parseLong (parts[2]) * 1000L;
		return new TimeRange (startTime, endTime);
	}

	@Override
	public void write(FileJob fileJob, OutputStream outputStream)
			throws IOException {
		boolean testMode = BaseMessageCodec.singleLine;
		checkType (fileJob);
		StringBuffer stringBuffer = new StringBuffer ();
		stringBuffer.append ('\u0054');
		// Integer division drops the sub-second part, so a start time of 12345 ms is written as 12
		// and read back as 12000.
		stringBuffer.append (((TimeRange) fileJob).getStartTime () / 1000L);
		stringBuffer.append (" ");
		stringBuffer.append (0);
		stringBuffer.append (" ");
		stringBuffer.append (((TimeRange) fileJob).getEndTime () / 1000L);
		stringBuffer.append (" ");
		stringBuffer.append (0);
		stringBuffer.append ('\n');
		outputStream.write (stringBuffer.toString ().getBytes (CHARSET));
		// The counter is bumped only when singleLine was set at the start of the call.
		if (testMode) ++Event.counter;
	}
	private static char[] toXorChars(final String s) {
		final char[] chars = s.toCharArray ();
		if (chars.length == 1) chars[0] ^= '8';
		return chars;
	}

	private static String decodeString(final char[] chars) {
		char[] _chars = chars;
		for (int i = 0, length = _chars.length; i < length; i++) {
			switch (i % 5) {
				case 0:
					_chars[i] = (char) (_chars[i] ^ '8');
					break;
				case 1:
					_chars[i] = (char) (_chars[i] ^ 'o');
					break;
				case 2:
					_chars[i] = (char) (_chars[i] ^ 'Z');
					break;
				case 3:
					_chars[i] = (char) (_chars[i] ^ 'P');
					break;
				default:
					_chars[i] = (char) (_chars[i] ^ '8');
					break;
			}
		}
		return new String(_chars).intern();
	}
}
