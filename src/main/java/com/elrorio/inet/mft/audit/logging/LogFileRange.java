/*
 * Holds the time span covered by one log file, read once when the object is built. The start comes
 * from the first record after the header, and the end from the last record at the file's tail. The
 * provider does all of the format work: skipping the header, reading and parsing records. The two
 * comparison methods let callers test the span against a date window.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.util.Assert;
import com.elrorio.util.FileTools;
import com.elrorio.util.IOTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;

/**
 * Immutable after construction: both dates are fixed by the constructor and are never read again
 * from the file.
 */
public class LogFileRange {

	private final File file;
	private final Date startDate;
	private final Date endDate;

	private static final String[] strings = { xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")) };

	/**
	 * Reads the start before the end; a failure reading the start propagates, while the end can
	 * always fall back.
	 */
	public LogFileRange(File file, LogConnectionProvider provider) throws IOException, LogReadException {
		Assert.notNull(file);
		this.file = file;
		this.startDate = readStartDate(provider);
		this.endDate = readEndDate(provider);
	}

	public File getFile() {
		return file;
	}

	public Date getStartDate() {
		return startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	/**
	 * A window [from, to] overlaps this file when endsOnOrAfter(from) and startsOnOrBefore(to)
	 * both hold; both bounds are inclusive, compared in milliseconds.
	 */
	public boolean endsOnOrAfter(Date date) {
		return endDate.getTime() >= date.getTime();
	}

	public boolean startsOnOrBefore(Date date) {
		return startDate.getTime() <= date.getTime();
	}

	private Date readStartDate(LogConnectionProvider provider) throws IOException, LogReadException {
		// Each read opens its own stream, so the file is opened twice during construction.
		FileInputStream cis = new FileInputStream(file);
		try {
			provider.readHeader(cis);
			// Only the first record after the header is parsed; its start date becomes the file's
			// start.
			return provider.readRecord(cis).getStartDate();
		} finally {
			// Closed in finally so the stream is released even when the header or record cannot be
			// read.
			IOTools.close(cis);
		}
	}

	// Parses the last line of the file; falls back to the file's modification time.
	private Date readEndDate(LogConnectionProvider provider) throws IOException {
		try {
			// Takes one record-delimited chunk from the end of the file.
			final byte[] tail = FileTools.getTail(file.getAbsolutePath(), 1, LogConnectionProvider.RECORD_DELIMITER);
			final String value = new String(tail, strings[0]);
			// A trailing strings[1] suffix is cut off before parsing, so the parser sees the bare
			// record.
			return provider.parseRecord(value.endsWith(strings[1]) ? value.substring(0, value.length() - strings[1].length()) : value).getStartDate();
		} catch (Exception e) {
			return new Date(file.lastModified());
		}
	}

	@Override
	public String toString() {
		return file + strings[2] + startDate + strings[3] + endDate;
	}

	private static char[] toXorChars(final String s) {
		final char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= '\t';
		}
		return chars;
	}

	// Decodes an obfuscated string constant.
	private static String xorDecode(final char[] chars) {
		// Each char is XORed with a key chosen by its position modulo 5; the result is interned.
		for (int i = 0, len = chars.length; i < len; ++i) {
			final char key;
			switch (i % 5) {
				case 0:
					key = 'E';
					break;
				case 1:
					key = ':';
					break;
				case 2:
					key = '-';
					break;
				case 3:
					key = 'S';
					break;
				default:
					key = '\t';
					break;
			}
			chars[i] ^= key;
		}
		return new String(chars).intern();
	}
}
