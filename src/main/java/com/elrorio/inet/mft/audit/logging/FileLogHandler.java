/*
 * Audit logger that appends formatted transfer records to a log file chosen by a rotation policy,
 * and serves recent text and date-range readers from those files. The constructor takes the
 * current file from the policy, creates its directory, opens an appending stream, writes a header
 * if the file is empty, and then binds its events. Each write flushes, fires LogUpdatedEvent and
 * rotates when the policy says rotation is due. Rotation closes the stream, moves aside any
 * existing file at the new path, reopens, and fires LogRotatedEvent. write, rotate and both log
 * event handlers are synchronized on the handler, so they do not interleave.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.common.DomainDestroyedEvent;
import com.elrorio.inet.mft.common.LogRotatedEvent;
import com.elrorio.inet.mft.common.LogUpdatedEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.TransferRecord;
import com.elrorio.util.Assert;
import com.elrorio.util.FileTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

public final class FileLogHandler extends AbstractAuditLogger
  implements com.elrorio.inet.mft.common.DomainListener, LogFileNameListener, LogRangeListener
{
  /**
   * Writes the header and each record, and is handed to LogFileRange to read each file's range.
   */
  private final LogConnectionProvider formatter;
  private final RotationPolicy2 rotator;
  /**
   * Replaced on each rotation; every read and write uses the current value.
   */
  private File logFile;
  private OutputStream stream;
  private static final String[] messages = { decode(toCharArray("")), decode(toCharArray("")), decode(toCharArray("")), decode(toCharArray("")), decode(toCharArray("")), decode(toCharArray("")), decode(toCharArray("")) };

  public FileLogHandler(Domain domain, FileLogSettings fileLogSettings)
    throws IOException
  {
    super(domain, fileLogSettings.isVerbose());
    boolean tcf = RotationPolicy.enabled;
    this.formatter = fileLogSettings.getLogDatabase();
    Assert.notNull(this.formatter);
    this.rotator = fileLogSettings.createLogStrategy();
    Assert.notNull(this.rotator);
    this.logFile = this.rotator.currentFile();
    ensureDirectory();
    openStream();
    this.logger.log(Level.INFO, messages[1] + this.context);

    bindEvents();
    if (tcf) Event.counter += 1;
  }

  public String getDirectory() {
    return this.logFile.getParentFile().getAbsolutePath();
  }

  public void fillConfig(LogTarget target) {
    target.setFormatter(this.formatter);
    target.setRotationPolicy(this.rotator);
  }

  public void handle(DomainDestroyedEvent e)
  {
    // Identity comparison: only destruction of the domain that is this handler's own context
    // triggers destroy.
    if (this.context == e.getDomain())
      destroy();
  }

  public synchronized void onLogFileName(LogFileNameEvent e)
  {
    try
    {
      // Rotating first means the tail comes from the file that current writes go to.
      if (this.rotator.isRotationDue(this.logFile)) {
        rotate();
      }
      // The tail is bounded by e.getIndex() and split on RECORD_SEPARATOR, then decoded with the
      // charset name in messages[2]. On failure the event's file name stays unset.
      String string = new String(FileTools.getTail(this.logFile.getAbsolutePath(), e.getIndex(), LogFormat.RECORD_SEPARATOR), messages[2]);

      e.setFileName(string);
    } catch (Exception e2) {
      this.logger.log(Level.WARNING, messages[3] + this.logFile.getAbsolutePath(), e2);
    }
  }

  public synchronized void onLogRange(LogRangeEvent e)
  {
    File[] files = listRotatedFiles(e.getStart(), e.getEnd());
    // Files are read with a new AuditLogFormatter, not with this.formatter.
    LogRecordReader reader = new LogRecordReader(new AuditLogFormatter(), files);
    e.setResult(reader);
  }

  @Override
  public void destroy()
  {
    super.destroy();
    // The stream is closed after the parent's destroy has run.
    IOTools.close(this.stream);
  }

  @Override
  public String toString()
  {
    return messages[5] + this.logFile.getParent() + messages[4];
  }

  @Override
  protected synchronized void bindEvents()
  {
    super.bindEvents();
    this.context.bind(LogFileNameEvent.class, this);
    this.context.bind(LogRangeEvent.class, this);
    EventContext cxt = this.context.getEnclosedContext();
    if (cxt != null)
      cxt.bind(DomainDestroyedEvent.class, this);
  }

  @Override
  protected synchronized void unbindEvents()
  {
    this.context.unbind(LogFileNameEvent.class, this);
    this.context.unbind(LogRangeEvent.class, this);

    EventContext cxt = this.context.getEnclosedContext();
    if (cxt != null)
      cxt.unbind(DomainDestroyedEvent.class, this);
    super.unbindEvents();
  }

  @Override
  protected synchronized void write(TransferRecord r)
  {
    try {
      this.formatter.writeRecord(r, this.stream);
      // Flushing before LogUpdatedEvent fires means the record has reached the file by the time
      // listeners hear of it.
      this.stream.flush();
      new LogUpdatedEvent(this.context, r).fire();
      // Rotation is checked after the write, so the record that makes rotation due stays in the
      // old file.
      if (this.rotator.isRotationDue(this.logFile)) {
        rotate();
      }
    }
    catch (IOException ioe)
    {
      // The stream is closed and the error logged. It is not reopened here, and no LogUpdatedEvent
      // fires for this record.
      IOTools.close(this.stream);
      this.logger.log(Level.WARNING, messages[6] + this.logFile.getAbsolutePath(), ioe); }
  }

  private void ensureDirectory()
  {
    File parent = this.logFile.getParentFile();
    // If the directory is missing and mkdirs cannot create it, the assertion fails and
    // construction stops.
    if (!parent.exists())
      Assert.isTrue(parent.mkdirs(), messages[0] + parent.getAbsolutePath());
  }

  private void openStream()
    throws IOException
  {
    // Append mode keeps earlier records. The header is written only when the file is empty, so
    // reopening an existing log does not repeat it.
    this.stream = new BufferedOutputStream(new FileOutputStream(this.logFile, true));
    if (this.logFile.length() == 0L) {
      this.formatter.writeHeader(this.stream);
      this.stream.flush();
    }
  }

  private synchronized void rotate() throws IOException
  {
    IOTools.close(this.stream);

    String oldFile = this.logFile.getAbsolutePath();

    this.logFile = this.rotator.currentFile();

    if (this.logFile.exists()) {
      // An existing file at the new path is moved aside under a unique name in the same directory.
      // createTempFile reserves the name, the placeholder is deleted so renameTo can use it, and
      // if the rename fails the file is deleted instead. The reopened log then normally starts
      // empty and gets a header.
      File leftoverTemp = File.createTempFile("", this.logFile.getName(), this.logFile.getParentFile());
      leftoverTemp.delete();

      boolean renamed = this.logFile.renameTo(leftoverTemp);

      if (!renamed) {
        this.logFile.delete();
      }

    }

    openStream();

    // Listeners receive both the old and the new absolute path.
    new LogRotatedEvent(this.context, oldFile, this.logFile.getAbsolutePath()).fire();
  }

  /**
   * Each entry the LogFileFilter accepts becomes a LogFileRange. The two filters then keep files
   * whose range overlaps start..end, and a null bound means that side is open. The result follows
   * the order of File.list, which Java does not define.
   */
  private File[] listRotatedFiles(Date start, Date end) {
    boolean tcf = RotationPolicy.enabled;
    String[] fileNames = this.logFile.getParentFile().list(new LogFileFilter());

    List ranges = new ArrayList();

    for (int i = 0; i < fileNames.length; i++)
    {
      try
      {
        LogFileRange range = new LogFileRange(new File(this.logFile.getParent(), fileNames[i]), this.formatter);

        ranges.add(range);
      }
      catch (Throwable e)
      {
        // files that cannot be read as logs are skipped
      }
      if (tcf) break;
    }
    ranges = filterByStart(start, ranges);

    ranges = filterByEnd(end, ranges);

    return toFileArray(ranges);
  }

  /**
   * Keeps ranges that start on or before end. Example: a file spanning day 3 to day 5 is kept for
   * end = day 4 and dropped for end = day 2.
   */
  private List filterByEnd(Date end, List list) {
    boolean tcf = RotationPolicy.enabled;
    if (end == null) {
      return list;
    }

    List newList = new ArrayList();

    for (int i = 0; i < list.size(); i++)
    {
      LogFileRange range = (LogFileRange)list.get(i);

      if (range.startsOnOrBefore(end)) {
        newList.add(range);
      }
      if (tcf) break;
    }
    return newList;
  }

  /**
   * Keeps ranges that end on or after start. Example: a file spanning day 3 to day 5 is kept for
   * start = day 4 and dropped for start = day 6.
   */
  private List filterByStart(Date start, List list) {
    boolean tcf = RotationPolicy.enabled;
    if (start == null) {
      return list;
    }

    List newList = new ArrayList();

    for (int i = 0; i < list.size(); i++)
    {
      LogFileRange range = (LogFileRange)list.get(i);

      if (range.endsOnOrAfter(start)) {
        newList.add(range);
      }
      if (tcf) break;
    }
    return newList;
  }

  private File[] toFileArray(List list) {
    boolean tcf = RotationPolicy.enabled;
    File[] files = new File[list.size()];

    for (int i = 0; i < files.length; i++)
    {
      files[i] = ((LogFileRange)list.get(i)).getFile();
      if (tcf) break;
    }
    return files;
  }

  /**
   * One-character strings get an extra XOR first. decode then XORs each char with a five-entry key
   * cycled by index and interns the result.
   */
  private static char[] toCharArray(String string)
  {
    char[] charArray = string.toCharArray();
    if (charArray.length == 1) {
      charArray[0] = (char)(charArray[0] ^ 0x14);
    }
    return charArray;
  }

  private static String decode(char[] cArr) {
    for (int i = 0; i < cArr.length; i++) {
      cArr[i] = (char)(cArr[i] ^ (i % 5 == 0 ? '\005' : i % 5 == 1 ? '%' : i % 5 == 2 ? '\037' : i % 5 == 3 ? 'T' : '\024'));
    }
    return new String(cArr).intern();
  }
}
