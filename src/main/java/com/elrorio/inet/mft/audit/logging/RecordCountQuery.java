/*
 * Counts audit-table rows whose timestamp falls in an optional date range. Callers set a start, an
 * end or both with the chainable setters, run countRecords on an open connection, and then read
 * getCount. The bounds stay set after a run, so the same object can be run again.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.util.DBTools;
import com.elrorio.util.sql.Criterion;
import com.elrorio.util.sql.Field;
import com.elrorio.util.sql.Select;
import com.elrorio.util.sql.criterions.BetweenCriterion;
import com.elrorio.util.sql.criterions.GreaterOrEqualCriterion;
import com.elrorio.util.sql.criterions.LessOrEqualCriterion;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Date;

class RecordCountQuery extends AbstractLogQuery
{
  private Date startDate;
  private Date endDate;
  private long count;
  private static final String countColumn = xorDecode(toXorChars(""));

  public RecordCountQuery(AuditLogTable table) {
    super(table);
  }

  public Date getStart()
  {
    return this.startDate;
  }

  public RecordCountQuery setStart(Date start) {
    this.startDate = start;
    return this;
  }

  public Date getEnd() {
    return this.endDate;
  }

  public RecordCountQuery setEnd(Date end) {
    this.endDate = end;
    return this;
  }

  public long getCount() {
    return this.count;
  }

  public RecordCountQuery countRecords(Connection connection)
    throws Exception
  {
    // Reset first, so a failed query leaves the count at 0 instead of an earlier value.
    this.count = 0L;
    Criterion where = buildCriterion();
    Select select = new Select(this.table.getName(), new Field[] { new Field(countColumn, 4) }, where, null);
    PreparedStatement ps = select.createStatement(connection);
    try
    {
      ResultSet resultSet = ps.executeQuery();
      // The result of next() is not checked; column 1 of the single aggregate row is read as a
      // long.
      resultSet.next();
      this.count = resultSet.getLong(1);
      return this;
    }
    finally {
      DBTools.close(ps);
    }
  }

  /**
   * Two bounds give a BetweenCriterion, one bound gives a greater-or-equal or less-or-equal
   * criterion, and no bound gives null. Dates become Timestamps through getTime, so milliseconds
   * are kept. Example: with start set and end null, the second branch builds timestamp >= start.
   */
  private Criterion buildCriterion()
  {
    if ((this.startDate != null) && (this.endDate != null))
    {
      BetweenCriterion condition = new BetweenCriterion(AuditLogTable.timestamp, new Timestamp(this.startDate.getTime()), new Timestamp(this.endDate.getTime()));
      return condition;
    }

    if (this.startDate != null)
    {
      GreaterOrEqualCriterion condition = new GreaterOrEqualCriterion(AuditLogTable.timestamp, new Timestamp(this.startDate.getTime()));
      return condition;
    }

    if (this.endDate != null)
    {
      LessOrEqualCriterion condition = new LessOrEqualCriterion(AuditLogTable.timestamp, new Timestamp(this.endDate.getTime()));
      return condition;
    }

    return null;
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
      result[0] ^= ':';
    }
    return result;
  }

  private static String xorDecode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      chars[i] ^= (i % 5 == 0 ? '\033' : i % 5 == 1 ? '\024' : i % 5 == 2 ? ')' : i % 5 == 3 ? 'p' : ':');
    }
    return new String(chars).intern();
  }
}
