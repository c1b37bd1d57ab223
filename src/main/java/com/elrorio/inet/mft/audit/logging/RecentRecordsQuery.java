/*
 * Reads the newest rows of the audit table as TransferRecord objects. Callers set a positive
 * limit, run selectRecent on an open connection, then read the array through getRecords. setLimit
 * and selectRecent return this, so the calls can be chained.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.common.TransferRecord;
import com.elrorio.util.Assert;
import com.elrorio.util.DBTools;
import com.elrorio.util.event.Event;
import com.elrorio.util.sql.Field;
import com.elrorio.util.sql.Order;
import com.elrorio.util.sql.Select;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.LinkedList;
import java.util.List;

class RecentRecordsQuery extends AbstractLogQuery
{
  private int limit;
  private TransferRecord[] records;
  private static final String limitMessage = xorDecode(toXorChars(""));

  public RecentRecordsQuery(AuditLogTable table) {
    super(table);
  }

  public int getLimit() {
    return this.limit;
  }

  public RecentRecordsQuery setLimit(int limit) {
    // A limit of 0 or below fails the assertion. A limit that was never set stays 0 and reaches
    // setMaxRows, where JDBC treats 0 as no limit.
    Assert.greater(limit, 0L, limitMessage);
    this.limit = limit;
    return this;
  }

  public TransferRecord[] getRecords() {
    return this.records;
  }

  public RecentRecordsQuery selectRecent(Connection connection)
    throws Exception
  {
    int flag = DatabaseLogHandler.loopFlag;
    // Cleared first, so a failed query leaves getRecords returning null instead of an earlier
    // result.
    this.records = null;
    Select select = new Select(this.table.getName(), this.table.getFields(), null, new Order(new Field[] { AuditLogTable.timestamp }, false));

    PreparedStatement ps = select.createStatement(connection);
    RecentRecordsQuery result;
    try
    {
      // The driver caps the result at limit rows, so no more than that are read into the list.
      ps.setMaxRows(this.limit);
      List recordList = new LinkedList();
      ResultSet resultSet = ps.executeQuery();
      while (resultSet.next())
      {
        TransferRecord record = this.table.readEntry(resultSet);
        recordList.add(record);
        if (flag != 0) break;
      }
      this.records = ((TransferRecord[])recordList.toArray(new TransferRecord[recordList.size()]));

      result = this;
    }
    finally {
      // The statement is closed even when reading fails; the exception then propagates to the
      // caller.
      DBTools.close(ps);
    }
    if (Event.counter != 0) {
      flag++;
      DatabaseLogHandler.loopFlag = flag;
    }
    return result;
  }

  /**
   * One-character strings get an extra XOR before xorDecode. xorDecode then XORs each char with a
   * five-entry key cycled by index and interns the result.
   */
  private static char[] toXorChars(String s)
  {
    char[] result = s.toCharArray();
    if (result.length == 1)
    {
      result[0] ^= '~';
    }
    return result;
  }

  private static String xorDecode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      chars[i] ^= (i % 5 == 0 ? '/' : i % 5 == 1 ? 'o' : i % 5 == 2 ? 'i' : i % 5 == 3 ? 'A' : '~');
    }
    return new String(chars).intern();
  }
}
