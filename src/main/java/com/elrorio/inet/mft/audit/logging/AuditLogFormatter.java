/*
 * Turns TransferRecord objects into single text lines for an audit log and parses such lines back.
 * Writing emits a header of product name, current date and version, then one line per record with
 * space-separated values whose text is flattened onto one line. Reading consumes the header as
 * four separator-terminated sequences, then splits each record back into thirteen tokens. The
 * fixed strings, the date pattern and the charset name are all built once, in the static block, by
 * the two XOR helpers at the bottom.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.common.TransferRecord;
import com.elrorio.util.Buffer;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class AuditLogFormatter
  implements LogFormat
{
  public static final String productName;
  public static final String version;
  public static final String DATE_PATTERN;
  public static final String SPACE = " ";
  public static final char SPACE_CHAR = ' ';
  public static final String EMPTY = "";
  /**
   * Used only by formatRecord; parseRecord builds its own SimpleDateFormat on each call.
   * DATE_PATTERN is ready here because the static block runs before any instance is constructed.
   */
  private final SimpleDateFormat dateFormat = new SimpleDateFormat(AuditLogFormatter.DATE_PATTERN);
  private static final String[] strings;

  static {
    // strings[0] is the charset name for every byte conversion in this class, and strings[1] ends
    // each header line and each record.
    String[] values = new String[5];
    version = xorDecode(toXorChars(""));
    productName = xorDecode(toXorChars(""));
    DATE_PATTERN = xorDecode(toXorChars(""));
    values[0] = xorDecode(toXorChars(""));
    values[1] = xorDecode(toXorChars(""));
    values[2] = xorDecode(toXorChars(""));
    values[3] = xorDecode(toXorChars(""));
    values[4] = xorDecode(toXorChars(""));
    strings = values;
  }

  public void writeHeader(OutputStream pOS)
    throws IOException
  {
    // Three labelled lines (product name, the current Date in its toString form, version), then a
    // fourth terminator, which leaves an empty line after them.
    StringBuffer sb = new StringBuffer();
    sb.append(strings[3]).append(productName);
    sb.append(strings[1]);
    sb.append(strings[4]).append(new Date());
    sb.append(strings[1]);
    sb.append(strings[2]).append(version);
    sb.append(strings[1]);
    sb.append(strings[1]);
    pOS.write(sb.toString().getBytes(strings[0]));
  }

  public String readHeader(InputStream in)
    throws IOException
  {
    // Each call appends one RECORD_SEPARATOR-terminated sequence to the same buffer, four in all,
    // the same count of terminators writeHeader writes. Run it before the first readRecord so the
    // header is not parsed as a record.
    Buffer buffer = new Buffer(100);
    IOTools.readSequence(in, buffer, RECORD_SEPARATOR, true);
    IOTools.readSequence(in, buffer, RECORD_SEPARATOR, true);
    IOTools.readSequence(in, buffer, RECORD_SEPARATOR, true);
    IOTools.readSequence(in, buffer, RECORD_SEPARATOR, true);
    return new String(buffer.toByteArray(), strings[0]);
  }

  public void writeRecord(TransferRecord r, OutputStream out)
    throws IOException
  {
    out.write(formatRecord(r).getBytes(strings[0]));
  }

  public String formatRecord(TransferRecord r) {
    StringBuffer sb = new StringBuffer();
    // Token order here is the contract parseRecord depends on. The formatted date must split into
    // exactly two tokens, since parseRecord rejoins fields[0] and fields[1] with one space, and
    // eleven values follow, thirteen tokens in all.
    sb.append(this.dateFormat.format(r.getStartDate()));
    sb.append(' ');
    sb.append(formatField(r.getOwner()));
    sb.append(' ');
    sb.append(formatInt(r.getStatus()));
    sb.append(' ');
    sb.append(formatField(r.getFileName()));
    sb.append(' ');
    sb.append(formatInt(r.getFlags()));
    sb.append(' ');
    sb.append(formatField(r.getRemotePath()));
    sb.append(' ');
    sb.append(formatField(r.getLocalPath()));
    sb.append(' ');
    sb.append(formatField(r.getChecksum()));
    sb.append(' ');
    sb.append(formatField(r.getContentType()));
    sb.append(' ');
    sb.append(formatField(r.getDescription()));
    sb.append(' ');
    sb.append(formatLong(r.getBytesSent()));
    sb.append(' ');
    sb.append(formatLong(r.getBytesReceived()));
    sb.append(strings[1]);
    return sb.toString();
  }

  public TransferRecord readRecord(InputStream in)
    throws IOException, LogReadException
  {
    Buffer buffer = new Buffer(100);

    // A return of -1 is taken as end of input and yields null, which is how callers detect that no
    // records remain.
    int last = IOTools.readSequence(in, buffer, RECORD_SEPARATOR, false);
    if (last == -1) {
      return null;
    }
    return parseRecord(new String(buffer.toByteArray(), strings[0]));
  }

  public TransferRecord parseRecord(String line)
    throws LogReadException
  {
    String[] fields = StringTools.splitQuoted(line, " ", '"', '"', false);

    // Any failure in the try becomes a LogReadException: a bad date, a non-numeric number, or a
    // line with fewer than thirteen tokens (ArrayIndexOutOfBoundsException). An empty token skips
    // its setter, so the property keeps what a new TransferRecord holds. This mirrors formatInt
    // writing 0 and formatLong writing -1 as empty values.
    TransferRecord record = new TransferRecord();
    try
    {
      SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN);
      Date date = format.parse(fields[0] + " " + fields[1]);
      record.setStartDate(date);
      if (!isEmptyString(fields[2])) {
        record.setOwner(fields[2]);
      }
      if (!isEmptyString(fields[3])) {
        record.setStatus(Integer.parseInt(fields[3]));
      }
      if (!isEmptyString(fields[4])) {
        record.setFileName(fields[4]);
      }
      if (!isEmptyString(fields[5])) {
        record.setFlags(Integer.parseInt(fields[5]));
      }
      if (!isEmptyString(fields[6])) {
        record.setRemotePath(fields[6]);
      }
      if (!isEmptyString(fields[7])) {
        record.setLocalPath(fields[7]);
      }
      if (!isEmptyString(fields[8])) {
        record.setChecksum(fields[8]);
      }
      if (!isEmptyString(fields[9])) {
        record.setContentType(fields[9]);
      }
      if (!isEmptyString(fields[10])) {
        record.setDescription(fields[10]);
      }
      if (!isEmptyString(fields[11])) {
        record.setBytesSent(Long.parseLong(fields[11]));
      }
      if (!isEmptyString(fields[12])) {
        record.setBytesReceived(Long.parseLong(fields[12]));
      }
      return record;
    } catch (Exception e) {
      throw new LogReadException(e);
    }
  }

  private String formatField(String s) {
    // Null and empty both produce an empty token, so parseRecord reads them back as unset rather
    // than as an empty string.
    if ((s == null) || (s.length() == 0)) {
      return "";
    }
    s = s.replaceAll("", "");
    // replaceAll reads strings[1] as a regular expression. Turning it, CR and LF into spaces keeps
    // each record on one line for the separator-based reader.
    s = s.replaceAll(strings[1], " ");
    s = s.replaceAll("\r", " ");
    s = s.replaceAll("\n", " ");
    // Char 32 is a space; a value without one is returned unchanged.
    return s.indexOf(32) == -1 ? s : "" + s + "";
  }

  private String formatInt(int i) {
    // A zero status or flag is written as an empty value, never as the digit 0.
    return i == 0 ? "" : Integer.toString(i);
  }

  private String formatLong(long l) {
    return l == -1L ? "" : Long.toString(l);
  }

  /**
   * Throws NullPointerException on a null token; inside parseRecord that is caught and wrapped
   * like any other failure.
   */
  private boolean isEmptyString(String s) {
    return s.equals("");
  }

  /**
   * Only a one-character input gets this extra XOR before xorDecode; longer inputs pass through
   * unchanged.
   */
  private static char[] toXorChars(String s) {
    char[] result = s.toCharArray();
    if (result.length == 1)
    {
      result[0] ^= '\t';
    }
    return result;
  }

  /**
   * XORs each char in place with a five-entry key picked by i % 5, so positions 0, 5, 10 share one
   * entry. The result is interned, so equal results share one instance.
   */
  private static String xorDecode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      chars[i] ^= (i % 5 == 0 ? 'F' : i % 5 == 1 ? 'G' : i % 5 == 2 ? '\'' : i % 5 == 3 ? '\025' : '\t');
    }
    return new String(chars).intern();
  }
}
