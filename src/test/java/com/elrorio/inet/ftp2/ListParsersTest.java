/*
 * Checks four directory-listing parsers (Unix, Windows, VMS and Mac) by giving each one a fixed
 * listing text and reading back the entries it yields. A shared helper turns that text into a
 * reader and collects the parser's entries into a list in the order they were produced. Each test
 * then checks entry names (including names with spaces), directory flags, sizes and owners. For
 * the Windows and VMS formats, it also parses the entry's date in UTC and checks single calendar
 * fields, so the result does not depend on the machine's time zone.
 */
package com.elrorio.inet.ftp2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

class ListParsersTest {

    /**
     * parseEntries hands back an Enumeration, which Collections.list drains in order, so index 0
     * is always the first listed entry.
     */
    private static List<FtpListingEntry> parse(FileListParser parser, String listing) throws Exception {
        return Collections.list(parser.parseEntries(new BufferedReader(new StringReader(listing))));
    }

    @Test
    void unixListingGivesNamesWithSpacesSizesOwnersAndKinds() throws Exception {
        // The "total 12" summary line must yield no entry, which is why exactly two entries are
        // expected. The name "year end" keeps its inner space because the name is taken as
        // everything after the time column.
        List<FtpListingEntry> entries = parse(new FtpListingParser(),
            "total 12\n"
            + "drwxr-xr-x   2 alice staff     4096 Jan 31 15:25 year end\n"
            + "-rw-r--r--   1 bob   users  1048576 Dec  1  2019 data.bin\n");
        assertEquals(2, entries.size());
        FtpListingEntry dir = entries.get(0);
        assertEquals("year end", dir.getName());
        assertTrue(dir.isDirectory());
        assertEquals("alice", dir.getOwner());
        assertEquals("staff", dir.getGroup());
        assertEquals(4096L, dir.getSize());
        FtpListingEntry file = entries.get(1);
        assertEquals("data.bin", file.getName());
        assertFalse(file.isDirectory());
        assertEquals(1048576L, file.getSize());
        // For an older file, the Unix format puts the year where the time of day would be, so
        // getTime is expected to return "2019". The padded "Dec  1" is expected back as "Dec 1"
        // with one space.
        assertEquals("Dec 1", file.getDate());
        assertEquals("2019", file.getTime());
    }

    @Test
    void unixListingSkipsALineOfSevenWords() throws Exception {
        // The first line counts seven words and starts with no permission string; it must be
        // skipped rather than read as a file, leaving only notes.txt.
        List<FtpListingEntry> entries = parse(new FtpListingParser(),
            "Listing of /home/bob on ftp.example.com follows below\n"
            + "-rw-r--r--   1 bob   users     1234 Dec  1  2019 notes.txt\n");
        assertEquals(1, entries.size());
        assertEquals("notes.txt", entries.get(0).getName());
    }

    @Test
    void windowsListingTellsDirectoriesFromFiles() throws Exception {
        // The <DIR> token in the size column marks a directory; a plain number there is the file's
        // size in bytes.
        List<FtpListingEntry> entries = parse(new WindowsListParser(),
            "01-31-20  03:25PM       <DIR>          reports\n"
            + "12-01-19  09:05AM              1234567 read me.txt\n");
        assertEquals(2, entries.size());
        assertEquals("reports", entries.get(0).getName());
        assertTrue(entries.get(0).isDirectory());
        assertEquals("read me.txt", entries.get(1).getName());
        assertFalse(entries.get(1).isDirectory());
        assertEquals(1234567L, entries.get(1).getSize());
        // parseDate gets UTC both as the zone and for reading the calendar back. The two-digit
        // year 19 must come out as 2019, and 09:05AM as hour 9.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTime(new WindowsListParser().parseDate(entries.get(1), TimeZone.getTimeZone("UTC"), null));
        assertEquals(2019, c.get(Calendar.YEAR));
        assertEquals(9, c.get(Calendar.HOUR_OF_DAY));
    }

    @Test
    void vmsListingDropsVersionsJoinsWrappedLinesAndCountsBlocks() throws Exception {
        // The "Directory" header, the blank lines and the "Total of" trailer must all be skipped.
        // The long name stands alone on its line, and its columns follow on the next line, so the
        // two lines have to be joined into a single entry.
        List<FtpListingEntry> entries = parse(new VmsListParser(),
            "Directory DKA0:[USERS.JONES]\n\n"
            + "REPORTS.DIR;1          1/3        31-JAN-2020 15:25:10  [STAFF,JONES]  (RWE,RWE,RE,E)\n"
            + "A_VERY_LONG_FILE_NAME_INDEED.TXT;12\n"
            + "                       5/6        31-JAN-2020 15:25:10  [STAFF,JONES]  (RWED,RWED,R,)\n"
            + "\nTotal of 2 files, 6/9 blocks.\n");
        assertEquals(2, entries.size());
        // REPORTS.DIR;1 is reported as a directory named REPORTS: both the .DIR suffix and the ;1
        // version are dropped.
        assertEquals("REPORTS", entries.get(0).getName());
        assertTrue(entries.get(0).isDirectory());
        FtpListingEntry file = entries.get(1);
        assertEquals("A_VERY_LONG_FILE_NAME_INDEED.TXT", file.getName());
        assertFalse(file.isDirectory());
        // The size column 5/6 is used blocks over allocated blocks. The used count is taken at 512
        // bytes a block, so the expected size is 5 × 512 = 2560.
        assertEquals(5L * 512, file.getSize());
        // The owner is the second part of [STAFF,JONES]; the first part is not used as the owner.
        assertEquals("JONES", file.getOwner());
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTime(new VmsListParser().parseDate(file, TimeZone.getTimeZone("UTC"), null));
        assertEquals(Calendar.JANUARY, c.get(Calendar.MONTH));
        assertEquals(31, c.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    void macListingReadsFoldersAndDataForkSizes() throws Exception {
        // A Mac folder line has the word "folder" in place of the link count and owner columns. On
        // a file line, the number just before the date (1234) is expected as the size.
        List<FtpListingEntry> entries = parse(new MacListParser(),
            "drwxrwxrwx               folder        2 Jan 31 15:25 Reports 2020\n"
            + "-rw-r--r--    0        120      1234 Jan  3  2019 Read Me\n");
        assertEquals(2, entries.size());
        assertEquals("Reports 2020", entries.get(0).getName());
        assertTrue(entries.get(0).isDirectory());
        assertEquals("Read Me", entries.get(1).getName());
        assertEquals(1234L, entries.get(1).getSize());
        assertFalse(entries.get(1).isDirectory());
    }
}
