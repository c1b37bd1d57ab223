package com.elrorio.inet.ftp2;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Parses the reply of an FTP server's LIST command, in that server's listing format, into
 * {@link FtpListingEntry} objects.
 */
public interface FileListParser {

    /**
     * @return the entries of the listing; lines that are no entry (totals, blank lines) are left out
     */
    Enumeration parseEntries(BufferedReader reader) throws IOException;

    /**
     * @return the modification date of an entry that this parser made
     */
    Date parseDate(FtpListingEntry entry, TimeZone tz, Locale locale) throws ParseException;

    /**
     * Same as the three-argument form with no zone or locale. MacListParser reads null as the
     * default zone and US month names.
     */
    Date parseDate(FtpListingEntry entry) throws ParseException;
}
