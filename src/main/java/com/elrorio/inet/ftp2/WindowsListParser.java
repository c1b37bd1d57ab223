/*
 * Reads DOS-style listing lines into FtpListingEntry objects, numbering kept entries in order and
 * skipping lines that do not fit the date, time, size-or-<DIR>, name layout. parseDate then turns
 * the stored date and time strings back into a Date, choosing a pattern from how long the year is
 * and whether an AM/PM mark is present.
 */
package com.elrorio.inet.ftp2;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Parses the DOS-style listings of Windows FTP servers:
 * <pre>
 * 01-31-20  03:25PM       &lt;DIR&gt;          reports
 * 01-31-20  03:25PM                 1234 read me.txt
 * </pre>
 */
public class WindowsListParser implements FileListParser {

    private static final String DIRECTORY_MARK = "<DIR>";

    public Enumeration parseEntries(BufferedReader reader) throws IOException {
        Vector entries = new Vector();
        String line;
        int position = 0;
        while ((line = reader.readLine()) != null) {
            FtpListingEntry entry = parseLine(line);
            if (entry != null) {
                entry.setPosition(position++);
                entries.addElement(entry);
            }
        }
        return entries.elements();
    }

    private FtpListingEntry parseLine(String line) {
        StringTokenizer st = new StringTokenizer(line);
        if (st.countTokens() < 4) {
            return null;
        }
        String date = st.nextToken();
        String time = st.nextToken();
        String sizeOrDir = st.nextToken();
        // Headers and summary lines lack a dashed date or a time with a colon, and are dropped.
        if (date.indexOf('-') < 0 || time.indexOf(':') < 0) {
            return null;
        }
        // the name is the rest of the line after the size column, spaces included
        int nameStart = line.indexOf(sizeOrDir, line.indexOf(time) + time.length()) + sizeOrDir.length();
        // For "01-31-20  03:25PM   1234 read me.txt" the search finds 1234 after the time, and the
        // name becomes "read me.txt" with its inner space kept.
        String name = line.substring(nameStart).trim();
        if (name.length() == 0) {
            return null;
        }
        FtpListingEntry entry = new FtpListingEntry(name, line, this);
        entry.setDate(date);
        entry.setTime(time);
        if (DIRECTORY_MARK.equalsIgnoreCase(sizeOrDir)) {
            entry.setDirectory(true);
            entry.setSize("0");
        } else {
            // Thousands separators are removed: 1,234 becomes 1234.
            entry.setSize(sizeOrDir.replace(",", ""));
        }
        return entry;
    }

    public Date parseDate(FtpListingEntry entry, TimeZone tz, Locale locale) throws ParseException {
        String text = entry.getDate() + " " + entry.getTime();
        // A date longer than eight characters has a four-digit year: 01-31-2020 against 01-31-20.
        String pattern = entry.getDate().length() > 8 ? "MM-dd-yyyy hh:mma" : "MM-dd-yy hh:mma";
        if (entry.getTime().indexOf('M') < 0 && entry.getTime().indexOf('m') < 0) {
            // Without an AM/PM mark the time is read on the 24-hour clock, so 15:25 parses with
            // HH:mm.
            pattern = pattern.replace("hh:mma", "HH:mm");
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, locale != null ? locale : Locale.US);
        if (tz != null) {
            format.setTimeZone(tz);
        }
        return format.parse(text);
    }

    public Date parseDate(FtpListingEntry entry) throws ParseException {
        return parseDate(entry, null, null);
    }
}
