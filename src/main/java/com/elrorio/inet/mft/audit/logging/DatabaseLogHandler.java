/*
 * Audit logger that stores transfer records in a database table through a pooled data source and
 * answers log queries from that table. write queues each record on a TaskExecutor as a
 * SaveLogEntryTask, so saving happens off the caller's thread. The executor starts in the
 * constructor and stops in destroy. Handlers for recent-record text, range exports and a
 * connection probe each open their own connection through openConnection. The static accessors
 * expose the connection source, table, context and logger to other classes in the package.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.TransferRecord;
import com.elrorio.util.DBTools;
import com.elrorio.util.db.PooledDataSourceFactory;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.task.TaskExecutor;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

public class DatabaseLogHandler extends AbstractAuditLogger
  implements LogFileNameListener, LogRangeListener, ConfigurableSource
{
  /**
   * Shared by all instances and used only to turn rows read from the database into log text.
   */
  private static final LogFormat formatter = new AuditLogFormatter();
  private final PooledDataSourceFactory dataSourceFactory;
  private final DataSource dataSource;
  private final AuditLogTable table;
  private final TaskExecutor taskExecutor;
  public static int loopFlag;
  private static final String[] messages = { decode(toCharArray("")), decode(toCharArray("")), decode(toCharArray("")), decode(toCharArray("")) };

  /**
   * Events are bound last, once the data source, table and running executor exist, so no handler
   * runs against a half-built object.
   */
  public DatabaseLogHandler(Domain domain, DataSourceSettings dss)
    throws Exception
  {
    super(domain, dss.getOptions());
    this.dataSourceFactory = new PooledDataSourceFactory(dss.getUri(), dss.getUsername(), dss.getPassword());
    this.dataSource = this.dataSourceFactory.create();
    this.table = new AuditLogTable();
    this.taskExecutor = dss.getTaskExecutor();
    this.taskExecutor.start();
    this.logger.log(Level.INFO, messages[0] + this.context);
    bindEvents();
  }

  /**
   * Copies the live connection settings, password included, and the executor back into a
   * ConnectionConfig.
   */
  public void fillConfig(ConnectionConfig cc)
  {
    cc.setUri(this.dataSourceFactory.getUri());
    cc.setUsername(this.dataSourceFactory.getUsername());
    cc.setPassword(this.dataSourceFactory.getPassword());
    cc.setOptions(this.logCommands);
    cc.setTaskExecutor(this.taskExecutor);
  }

  public void onLogFileName(LogFileNameEvent e)
  {
    Connection c = null;
    try
    {
      boolean opt = loopFlag != 0;
      c = openConnection();
      StringBuffer log = new StringBuffer();
      // Asks for the e.getIndex() newest rows. setLimit rejects values below 1; that failure, like
      // any SQL error, is only logged, and the event's file name is left unset.
      RecentRecordsQuery query = new RecentRecordsQuery(this.table);
      query.setLimit(e.getIndex());
      query.selectRecent(c);
      TransferRecord[] recs = query.getRecords();
      // records come newest first, so each one is put in front
      for (int i = 0; i < recs.length; i++) {
        log.insert(0, formatter.formatRecord(recs[i]));
        if (opt) {
          break;
        }
      }
      // The assembled record text, oldest first, travels back on the event through its file-name
      // setter.
      e.setFileName(log.toString());
    } catch (Throwable ex) {
      this.logger.log(Level.WARNING, messages[3], ex);
    } finally {
      DBTools.close(c);
    }
  }

  public void onLogRange(LogRangeEvent e)
  {
    try
    {
      // The connection opened here is not closed by this method; it goes into the ExportTask that
      // becomes the event's result. If opening fails, the warning is logged and no result is set.
      e.setResult(new ExportTask(this.table, e.getStart(), e.getEnd(), openConnection()));
    } catch (Throwable ex) {
      this.logger.log(Level.WARNING, messages[2], ex);
    }
  }

  public void onLogRequest(ErrorEvent2 e)
  {
    Connection c = null;
    try {
      c = openConnection();
      // A one-row query acts as a connection check. Success marks the event handled, and any
      // failure is stored on the event rather than logged.
      new RecentRecordsQuery(this.table).setLimit(1).selectRecent(c);
      e.setHandled();
    } catch (Throwable ex) {
      e.setError(ex);
    } finally {
      DBTools.close(c);
    }
  }

  @Override
  public void destroy() {
    // The executor is stopped before the parent's destroy runs.
    this.taskExecutor.stop();
    super.destroy();
  }

  @Override
  public String toString()
  {
    return messages[1];
  }

  @Override
  protected synchronized void bindEvents()
  {
    super.bindEvents();
    this.context.bind(LogFileNameEvent.class, this);
    this.context.bind(LogRangeEvent.class, this);
    this.context.bind(ErrorEvent2.class, this);
  }

  @Override
  protected synchronized void unbindEvents()
  {
    // Removes this class's three bindings before the parent's, the reverse of the order in
    // bindEvents.
    this.context.unbind(LogFileNameEvent.class, this);
    this.context.unbind(LogRangeEvent.class, this);
    this.context.unbind(ErrorEvent2.class, this);
    super.unbindEvents();
  }

  @Override
  protected void write(TransferRecord r)
  {
    // Returns once the task is queued; the row is written later on the executor.
    this.taskExecutor.addTask(new SaveLogEntryTask(this, r));
  }

  private Connection openConnection() throws SQLException {
    // Calls to getConnection are serialized on the data source object.
    synchronized (this.dataSource) {
      return this.dataSource.getConnection();
    }
  }

  /**
   * These static accessors give other classes in the package the handler's connections and private
   * state. getEventContext and getContext return the same context.
   */
  static Connection connectionOf(DatabaseLogHandler obj)
    throws SQLException
  {
    return obj.openConnection();
  }

  static AuditLogTable storeOf(DatabaseLogHandler obj) {
    return obj.table;
  }

  static EventContext getEventContext(DatabaseLogHandler obj) {
    return obj.context;
  }

  static Logger getLogger(DatabaseLogHandler obj) {
    return obj.logger;
  }

  static EventContext getContext(DatabaseLogHandler obj) {
    return obj.context;
  }

  /**
   * One-character strings get an extra XOR first. decode then XORs each char with a five-entry key
   * cycled by index and interns the result.
   */
  private static char[] toCharArray(String string)
  {
    char[] charArray = string.toCharArray();
    if (charArray.length == 1) {
      charArray[0] = (char)(charArray[0] ^ 0x33);
    }
    return charArray;
  }

  private static String decode(char[] cArr) {
    for (int i = 0; i < cArr.length; i++) {
      cArr[i] = (char)(cArr[i] ^ (i % 5 == 0 ? '8' : i % 5 == 1 ? '\024' : i % 5 == 2 ? 'P' : i % 5 == 3 ? 'A' : '3'));
    }
    return new String(cArr).intern();
  }
}
