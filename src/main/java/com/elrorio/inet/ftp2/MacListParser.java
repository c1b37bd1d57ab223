package com.elrorio.inet.ftp2;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Parses the listings of classic Mac OS FTP servers, which show a folder's item count in place
 * of owner and group, and for a file its resource and data fork sizes:
 * <pre>
 * drwxrwxrwx               folder        2 Jan 31 15:25 Reports
 * -rw-r--r--    0        120      1234 Jan 31  2019 Read Me
 * </pre>
 * The size of a file is that of its data fork (the last number before the date).
 */
public class MacListParser implements FileListParser {

    private static final String FOLDER = "folder";
    private static final String MONTHS = "JanFebMarAprMayJunJulAugSepOctNovDec";

    public Enumeration parseEntries(BufferedReader reader) throws IOException {
        Vector entries = new Vector();
        String line;
        // Positions count kept entries only, so skipped lines leave no gaps: 0, 1, 2 in listing
        // order.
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
        // Fewer than five tokens cannot hold permissions, month, day, time and name, so such
        // lines, totals among them, are dropped.
        if (st.countTokens() < 5) {
            return null;
        }
        String permissions = st.nextToken();
        // Ten characters, as in -rw-r--r--; any other first token means the line is no entry.
        if (permissions.length() != 10) {
            return null;
        }
        String size = "0";
        String token = st.nextToken();
        boolean folder = FOLDER.equalsIgnoreCase(token);
        // For a folder, the item count that follows is skipped and never taken as the size.
        if (folder) {
            token = st.hasMoreTokens() ? st.nextToken() : "";
        }
        // For a file, each token before the month overwrites size, so the last one wins: 0 120
        // 1234 gives 1234.
        while (!isMonth(token)) {
            if (!folder) {
                size = token;
            }
            if (!st.hasMoreTokens()) {
                return null;
            }
            token = st.nextToken();
        }
        String month = token;
        // Day, time or year, and at least one name token must follow the month.
        if (st.countTokens() < 3) {
            return null;
        }
        String day = st.nextToken();
        String timeOrYear = st.nextToken();
        // the name is the rest of the line, spaces included
        int at = line.indexOf(timeOrYear, line.indexOf(" " + month + " ") + month.length() + day.length() + 1);
        String name = line.substring(at + timeOrYear.length()).trim();
        FtpListingEntry entry = new FtpListingEntry(name, line, this);
        entry.setPermissions(permissions);
        // Either the folder keyword or a leading d marks a directory.
        entry.setDirectory(folder || permissions.charAt(0) == 'd');
        entry.setSize(size);
        entry.setDate(month + " " + day);
        entry.setTime(timeOrYear);
        return entry;
    }

    private static boolean isMonth(String token) {
        // The offset must be a multiple of three, so a piece that straddles two names, such as
        // nFe, is no month.
        return token.length() == 3 && Character.isLetter(token.charAt(0)) && MONTHS.indexOf(token) >= 0 && MONTHS.indexOf(token) % 3 == 0;
    }

    /**
     * A time of day stands for a date within the last year; a year for a date at midnight.
     */
    public Date parseDate(FtpListingEntry entry, TimeZone tz, Locale locale) throws ParseException {
        boolean hasTime = entry.getTime().indexOf(':') >= 0;
        // US month names by default, which match the English abbreviations in MONTHS.
        SimpleDateFormat format = new SimpleDateFormat(hasTime ? "MMM d HH:mm yyyy" : "MMM d yyyy", locale != null ? locale : Locale.US);
        Calendar now = tz != null ? new GregorianCalendar(tz) : new GregorianCalendar();
        // With no zone given, both the calendar and the format use the default zone.
        if (tz != null) {
            format.setTimeZone(tz);
        }
        // A year stands for midnight of that day.
        if (!hasTime) {
            return format.parse(entry.getDate() + " " + entry.getTime());
        }
        int year = now.get(Calendar.YEAR);
        Date date = format.parse(entry.getDate() + " " + entry.getTime() + " " + year);
        // A date more than a day ahead belongs to last year. On Jan 10, Dec 31 15:25 becomes Dec
        // 31 of the previous year.
        if (date.getTime() > now.getTimeInMillis() + 24L * 3600 * 1000) {
            date = format.parse(entry.getDate() + " " + entry.getTime() + " " + (year - 1));
        }
        return date;
    }

    public Date parseDate(FtpListingEntry entry) throws ParseException {
        return parseDate(entry, null, null);
    }
}
