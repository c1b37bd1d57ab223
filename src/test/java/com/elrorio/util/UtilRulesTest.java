/*
 * Pins down edge cases of the shared utilities: string splitting, reading byte sequences and lines
 * from streams, log tails and relative paths, header tokenizing, wildcard matching, cycling
 * sequences, boolean locks, date ranges, and tagged properties with defaults. Each test builds its
 * own inputs, so the tests share no state.
 */
package com.elrorio.util;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.*;

class UtilRulesTest {

    @Test
    void splitKeepsOrDropsEmptyFieldsAndSplitQuotedKeepsQuotedSeparators() {
        // The boolean chooses whether empty fields between adjacent separators are kept: "a::b"
        // gives three fields with true and two with false.
        assertArrayEquals(new String[]{"a", "", "b"}, StringTools.split("a::b", ":", true));
        assertArrayEquals(new String[]{"a", "b"}, StringTools.split("a::b", ":", false));
        // Quoted text keeps its separator, and an empty pair of quotes still yields an empty
        // field, even though the last argument is false.
        assertArrayEquals(new String[]{"2024-01-01", "a b", "", "7"},
                StringTools.splitQuoted("2024-01-01 \"a b\" \"\" 7", " ", '"', '"', false));
        assertEquals("x-y-z", StringTools.replace("x.y.z", ".", "-"));
    }

    @Test
    void readSequenceStopsAtTheTerminatorAndTellsTheEnd() throws Exception {
        byte[] crlf = {'\r', '\n'};
        InputStream in = new ByteArrayInputStream("one\r\ntwo".getBytes(StandardCharsets.US_ASCII));
        Buffer b = new Buffer(10);
        // readSequence copies bytes into the buffer up to the CR LF, leaving the terminator out,
        // and returns the last byte it consumed, here '\n'.
        assertEquals('\n', IOTools.readSequence(in, b, crlf, false));
        assertEquals("one", new String(b.toByteArray(), StandardCharsets.US_ASCII));
        b.reset();
        // With the flag true, reaching the end of the stream after "two" returns that field's last
        // byte 'o'; once nothing is left, it returns -1.
        assertEquals('o', IOTools.readSequence(in, b, crlf, true));
        assertEquals("two", new String(b.toByteArray(), StandardCharsets.US_ASCII));
        b.reset();
        assertEquals(-1, IOTools.readSequence(in, b, crlf, true));
    }

    @Test
    void lineReaderLeavesTheRestOfTheStreamUnread() throws Exception {
        // The reader must stop right after the CR LF, because the body is then read straight from
        // the same stream; getting 'B' as the next byte proves nothing was read ahead.
        InputStream in = new ByteArrayInputStream("HTTP/1.0 200 OK\r\nBODY".getBytes(StandardCharsets.US_ASCII));
        LineReader reader = new LineReader(in);
        assertEquals("HTTP/1.0 200 OK", reader.readLine());
        assertTrue(reader.hasDelimiter());
        assertEquals('B', in.read());
    }

    @Test
    void lineReaderFindsADelimiterThatStartsInsideAPartialMatch() throws Exception {
        // In "a---bc" a first partial match of "--b" starts at the first '-' and breaks at the
        // third, while the real delimiter starts one byte later. The reader must not throw away
        // the overlapping '-', so the line is "a-" and the rest is "c".
        InputStream in = new ByteArrayInputStream("a---bc".getBytes(StandardCharsets.US_ASCII));
        LineReader reader = new LineReader(in, "--b".toCharArray());
        assertEquals("a-", reader.readLine());
        assertTrue(reader.hasDelimiter());
        assertEquals("c", reader.readLine());
    }

    @Test
    void tailGivesTheLastRecordsAndRelativePathsTheDirectoryOrTheFile(@TempDir File dir) throws Exception {
        File log = new File(dir, "log");
        Files.write(log.toPath(), "r1\nr2\nr3\n".getBytes(StandardCharsets.US_ASCII));
        // getTail counts records back from the end by the given separator: one record gives
        // "r3\n", two give "r2\nr3\n", each with its separator kept.
        assertEquals("r3\n", new String(FileTools.getTail(log.getPath(), 1, new byte[]{'\n'}), StandardCharsets.US_ASCII));
        assertEquals("r2\nr3\n", new String(FileTools.getTail(log.getPath(), 2, new byte[]{'\n'}), StandardCharsets.US_ASCII));

        File file = new File(dir, "a/b/f.txt");
        // With two arguments, getRelativePath gives the file's folder relative to dir. With false
        // it gives the path to the file itself, and for a file directly in dir it gives "".
        assertEquals("a/b", FileTools.getRelativePath(dir, file));
        assertEquals("a/b/f.txt", FileTools.getRelativePath(dir, file, false));
        assertEquals("", FileTools.getRelativePath(dir, new File(dir, "g.txt")));
    }

    @Test
    void tokenizerReturnsTheEmptyLineBetweenHeaderAndBody() {
        ByteBuffer source = new ByteBuffer("H: v\r\n\r\nbody".getBytes(StandardCharsets.US_ASCII));
        // The tokenizer splits on CR LF. With these flags the empty line between header and body
        // comes back as an empty token instead of being skipped, and the body is the last token.
        ByteBufferTokenizer t = new ByteBufferTokenizer(source, new byte[]{'\r', '\n'}, true, false);
        assertEquals("H: v", t.nextToken().toString());
        assertEquals("", t.nextToken().toString());
        assertEquals("body", t.nextToken().toString());
        assertFalse(t.hasMoreElements());
    }

    @Test
    void wildcardsSequencesAndLocks() {
        // '*' matches any run of characters and '?' exactly one, so "50" fails against a single
        // '?'. In "*.txt" the star also spans the inner dot.
        assertTrue(new Wildcard("192.168.*.?").matches("192.168.10.5"));
        assertFalse(new Wildcard("192.168.*.?").matches("192.168.10.50"));
        assertTrue(new Wildcard("*.txt").matches("a.b.txt"));

        // A Sequence from 1 to 2 wraps back to 1 after handing out its upper bound.
        Sequence s = new Sequence(1, 2);
        assertEquals(1, s.nextValue());
        assertEquals(2, s.nextValue());
        assertEquals(1, s.nextValue());

        BooleanLock lock = new BooleanLock(false);
        // testAndSet returns the value held before the set: false the first time, true after. With
        // the lock still true, waitUntilFalse gives up after its timeout and returns false.
        assertFalse(lock.testAndSet(true));
        assertTrue(lock.testAndSet(true));
        assertFalse(lock.waitUntilFalse(10));
    }

    @Test
    void dateRangesIncludeTheirStartButNotTheirEnd() {
        Calendar c = Calendar.getInstance();
        // 29 February 2024 is the last day of a leap-year month. The February range must take in
        // its first instant and stop before 1 March, which the year range still covers.
        c.set(2024, Calendar.FEBRUARY, 29, 13, 45);
        Date day = c.getTime();
        DateRange month = DateRange.getMonth(day);
        c.set(2024, Calendar.FEBRUARY, 1, 0, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        assertTrue(month.includes(c.getTime()));
        c.set(2024, Calendar.MARCH, 1, 0, 0, 0);
        assertFalse(month.includes(c.getTime()));
        assertTrue(DateRange.getYear(day).includes(c.getTime()));
        // getDay gives the day of the month, 29, so one less is 28.
        assertEquals(28, DateTools.getDay(day) - 1);
    }

    @Test
    void taggedPropertiesFallBackToTheirDefaults() {
        Properties base = new Properties();
        base.setProperty("title", "Titel");
        // Lookups try the tagged properties first and fall back to the defaults only for keys they
        // lack; the copy constructor keeps the tag.
        TaggedProperties de = new TaggedProperties("de", "Deutsch", base);
        Properties defaults = new Properties();
        defaults.setProperty("title", "Title");
        defaults.setProperty("ok", "OK");
        de.setDefaults(defaults);
        assertEquals("Titel", de.asResourceBundle().getString("title"));
        assertEquals("OK", de.asResourceBundle().getString("ok"));
        assertEquals("de", new TaggedProperties(de).getTag());
    }
}
