/*
 * Turns OpenVMS listing lines into FtpListingEntry objects and later rebuilds a Date from them.
 * parseEntries joins a name that wrapped onto its own line with the line that follows, passes each
 * line to parseLine, and numbers only the entries that are accepted. Rejected lines are skipped
 * without using up a position. parseDate works from the date and time strings that parseLine
 * stored, choosing a pattern from the shape of the time.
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
 * Parses the listings of OpenVMS FTP servers:
 * <pre>
 * REPORTS.DIR;1          1/3        31-JAN-2020 15:25:10  [STAFF,JONES]  (RWE,RWE,RE,E)
 * README.TXT;4           5/6        31-JAN-2020 15:25:10  [STAFF,JONES]  (RWED,RWED,R,)
 * </pre>
 * The version is dropped from the name, a ".DIR" name is a directory, sizes are in blocks of
 * 512 bytes. A name too long for its column stands alone on its line, the rest on the next.
 */
public class VmsListParser implements FileListParser {

    private static final int BLOCK_SIZE = 512;
    private static final String DIRECTORY_SUFFIX = ".DIR";

    public Enumeration parseEntries(BufferedReader reader) throws IOException {
        Vector entries = new Vector();
        String line;
        int position = 0;
        while ((line = reader.readLine()) != null) {
            String trimmed = line.trim();
            // A line with a semicolon after its first character and no inner space is treated as a
            // wrapped name, for example LONGNAME.TXT;1, and joined with the next line; if no line
            // follows, it is parsed on its own and rejected for too few tokens.
            if (trimmed.indexOf(';') > 0 && trimmed.indexOf(' ') < 0) {
                String rest = reader.readLine();
                if (rest != null) {
                    line = trimmed + " " + rest.trim();
                }
            }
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
        // Name, block count, date and time are required; owner and protection are read only if
        // present.
        if (st.countTokens() < 4) {
            return null;
        }
        String fullName = st.nextToken();
        int version = fullName.lastIndexOf(';');
        // A first token with no version, or one that starts with ';', is not a file line and is
        // skipped.
        if (version <= 0) {
            return null;
        }
        String name = fullName.substring(0, version);
        String blocks = st.nextToken();
        String date = st.nextToken();
        String time = st.nextToken();
        FtpListingEntry entry = new FtpListingEntry(name, line, this);
        if (name.toUpperCase(Locale.US).endsWith(DIRECTORY_SUFFIX)) {
            // REPORTS.DIR becomes REPORTS; the suffix test ignores case, but the kept name keeps
            // its own case.
            entry.setName(name.substring(0, name.length() - DIRECTORY_SUFFIX.length()));
            entry.setDirectory(true);
        }
        int slash = blocks.indexOf('/');
        // Of a used/allocated pair only the used count counts: 5/6 gives 5 * 512 = 2560 bytes.
        String used = slash >= 0 ? blocks.substring(0, slash) : blocks;
        try {
            entry.setSize(Long.toString(Long.parseLong(used) * BLOCK_SIZE));
        } catch (NumberFormatException e) {
            // A block count that is not a number gives size 0 instead of dropping the entry.
            entry.setSize("0");
        }
        entry.setDate(date);
        entry.setTime(time);
        if (st.hasMoreTokens()) {
            String owner = st.nextToken();
            if (owner.startsWith("[") && owner.endsWith("]")) {
                String inner = owner.substring(1, owner.length() - 1);
                int comma = inner.indexOf(',');
                // [STAFF,JONES] gives group STAFF and owner JONES; [JONES] gives owner JONES and
                // an empty group.
                entry.setGroup(comma >= 0 ? inner.substring(0, comma) : "");
                entry.setOwner(comma >= 0 ? inner.substring(comma + 1) : inner);
            }
        }
        if (st.hasMoreTokens()) {
            entry.setPermissions(st.nextToken());
        }
        return entry;
    }

    public Date parseDate(FtpListingEntry entry, TimeZone tz, Locale locale) throws ParseException {
        // A time longer than hh:mm carries seconds, as 15:25:10 does, and needs the pattern with
        // seconds.
        String pattern = entry.getTime().length() > 5 ? "d-MMM-yyyy HH:mm:ss" : "d-MMM-yyyy HH:mm";
        SimpleDateFormat format = new SimpleDateFormat(pattern, locale != null ? locale : Locale.US);
        if (tz != null) {
            format.setTimeZone(tz);
        }
        String date = entry.getDate();
        // month names come in capitals: JAN
        int first = date.indexOf('-');
        int second = date.lastIndexOf('-');
        if (first > 0 && second > first + 1) {
            String month = date.substring(first + 1, second);
            // 31-JAN-2020 becomes 31-Jan-2020, so the MMM field matches the locale's month names.
            date = date.substring(0, first + 1) + month.charAt(0) + month.substring(1).toLowerCase(Locale.US) + date.substring(second);
        }
        return format.parse(date + " " + entry.getTime());
    }

    public Date parseDate(FtpListingEntry entry) throws ParseException {
        return parseDate(entry, null, null);
    }
}
