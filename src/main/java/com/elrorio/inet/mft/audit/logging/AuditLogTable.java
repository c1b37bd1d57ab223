/*
 * Maps audit rows in a database table to TransferRecord objects and back. readEntry fills a new
 * TransferRecord by calling every read method, each of which looks up one column by the name of
 * its Field. The bind methods go the other way, turning a TransferRecord property into a value
 * ready for a JDBC parameter. Each column is paired with one record property, for example source
 * with fileName, count with status and host with checksum. Creating, checking and dropping the
 * table is not handled here, because exists, create and delete always throw.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.common.TransferRecord;
import com.elrorio.util.event.Event;
import com.elrorio.util.sql.Field;
import com.elrorio.util.sql.Table;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

/**
 * Table description of thirteen columns, each a static Field, plus read and bind helpers that keep
 * the column-to-property pairing in one place.
 */
class AuditLogTable implements Table {

    /**
     * Column descriptors: the name comes from decode and the JDBC type code sets how the column is
     * read (INTEGER, TIMESTAMP or VARCHAR); every read method finds its column by getName(), so
     * renaming a Field changes the column it reads.
     */
    public static final Field id = new Field(decode(toChars("")), java.sql.Types.INTEGER);
    public static final Field timestamp = new Field(decode(toChars("")), java.sql.Types.TIMESTAMP);
    public static final Field source = new Field(decode(toChars("")), java.sql.Types.VARCHAR);
    public static final Field level = new Field(decode(toChars("")), java.sql.Types.INTEGER);
    public static final Field detail = new Field(decode(toChars("")), java.sql.Types.VARCHAR);
    public static final Field count = new Field(decode(toChars("")), java.sql.Types.INTEGER);
    public static final Field target = new Field(decode(toChars("")), java.sql.Types.VARCHAR);
    public static final Field user = new Field(decode(toChars("")), java.sql.Types.VARCHAR);
    public static final Field host = new Field(decode(toChars("")), java.sql.Types.VARCHAR);
    public static final Field action = new Field(decode(toChars("")), java.sql.Types.VARCHAR);
    public static final Field result = new Field(decode(toChars("")), java.sql.Types.VARCHAR);
    public static final Field size = new Field(decode(toChars("")), java.sql.Types.INTEGER);
    public static final Field offset = new Field(decode(toChars("")), java.sql.Types.INTEGER);

    /**
     * Returned by getName, so every caller sees the same interned table name.
     */
    private static final String tableName = decode(toChars(""));

    public String getName() {
        return tableName;
    }

    /**
     * Builds a new array on each call, so a caller that reorders or overwrites entries does not
     * change the table; the order matches the read calls in readEntry.
     */
    public Field[] getFields() {
        return new Field[] {
                id, timestamp, source, level, detail, count, target, user, host,
                action, result, size, offset
        };
    }

    /**
     * Shared message for the three schema methods below, each of which throws SQLException with
     * it.
     */
    private static final String errorMessage = decode(toChars(""));

    /**
     * Always throws, so a caller cannot use this table to test, create or drop the schema and must
     * treat the SQLException as the result.
     */
    public boolean exists(Connection connection) throws SQLException {
        throw new SQLException(errorMessage);
    }

    public void create(Connection connection) throws SQLException {
        throw new SQLException(errorMessage);
    }

    public void delete(Connection connection) throws SQLException {
        throw new SQLException(errorMessage);
    }
    
    /**
     * Reads the row under the cursor; the result set must already be on a row, and because columns
     * are looked up by name the order of the calls does not depend on the column order of the
     * query.
     */
    public TransferRecord readEntry(ResultSet resultSet) throws SQLException {
        int state = DatabaseLogHandler.loopFlag;
        TransferRecord entry = new TransferRecord();

        entry.setSessionId(readId(resultSet));
        entry.setStartDate(readTimestamp(resultSet));
        entry.setFileName(readSource(resultSet));
        entry.setFlags(readLevel(resultSet));
        entry.setOwner(readDetail(resultSet));
        entry.setStatus(readCount(resultSet));
        entry.setRemotePath(readTarget(resultSet));
        entry.setLocalPath(readUser(resultSet));
        entry.setChecksum(readHost(resultSet));
        entry.setContentType(readAction(resultSet));
        entry.setDescription(readResult(resultSet));
        entry.setBytesSent(readSize(resultSet));
        entry.setBytesReceived(readOffset(resultSet));

        if (state != 0) {
            int counter = Event.counter;
            counter++;
            Event.counter = counter;
        }

        return entry;
    }

    /**
     * getLong returns 0 for an SQL NULL, so a missing id reads as session id 0.
     */
    public long readId(ResultSet resultSet) throws SQLException {
        return resultSet.getLong(id.getName());
    }

    /**
     * Boxed so it can be passed as a generic JDBC parameter object.
     */
    public Object bindId(TransferRecord entry) {
        return new Long(entry.getSessionId());
    }

    /**
     * The column must not be NULL: getTimestamp returns null for SQL NULL, and the getTime call
     * would then throw NullPointerException; the millisecond value is copied into a plain
     * java.util.Date.
     */
    public Date readTimestamp(ResultSet resultSet) throws SQLException {
        return new Date(resultSet.getTimestamp(timestamp.getName()).getTime());
    }

    /**
     * Needs a non-null start date; wraps its milliseconds in java.sql.Timestamp so the driver
     * binds it as a TIMESTAMP column.
     */
    public Object bindTimestamp(TransferRecord entry) {
        return new Timestamp(entry.getStartDate().getTime());
    }

    /**
     * String columns return null for SQL NULL, and the null is stored unchanged in the record.
     */
    public String readSource(ResultSet resultSet) throws SQLException {
        return resultSet.getString(source.getName());
    }

    public String bindSource(TransferRecord entry) {
        return entry.getFileName();
    }

    /**
     * getInt returns 0 for SQL NULL, so a NULL level becomes flags 0.
     */
    public int readLevel(ResultSet resultSet) throws SQLException {
        return resultSet.getInt(level.getName());
    }

    public Integer bindLevel(TransferRecord entry) {
        return new Integer(entry.getFlags());
    }

    public String readDetail(ResultSet resultSet) throws SQLException {
        return resultSet.getString(detail.getName());
    }

    public String bindDetail(TransferRecord entry) {
        return entry.getOwner();
    }

    public int readCount(ResultSet resultSet) throws SQLException {
        return resultSet.getInt(count.getName());
    }

    public Integer bindCount(TransferRecord entry) {
        return new Integer(entry.getStatus());
    }

    public String readTarget(ResultSet resultSet) throws SQLException {
        return resultSet.getString(target.getName());
    }

    public String bindTarget(TransferRecord entry) {
        return entry.getRemotePath();
    }

    public String readUser(ResultSet resultSet) throws SQLException {
        return resultSet.getString(user.getName());
    }

    public String bindUser(TransferRecord entry) {
        return entry.getLocalPath();
    }
    
    public String readHost(ResultSet resultSet) throws SQLException {
        return resultSet.getString(host.getName());
    }

    public String bindHost(TransferRecord entry) {
        return entry.getChecksum();
    }

    public String readAction(ResultSet resultSet) throws SQLException {
        return resultSet.getString(action.getName());
    }

    public String bindAction(TransferRecord entry) {
        return entry.getContentType();
    }

    public String readResult(ResultSet resultSet) throws SQLException {
        return resultSet.getString(result.getName());
    }

    public String bindResult(TransferRecord entry) {
        return entry.getDescription();
    }

    /**
     * Read as long, so byte counts above the int range are kept in full.
     */
    public long readSize(ResultSet resultSet) throws SQLException {
        return resultSet.getLong(size.getName());
    }

    public Long bindSize(TransferRecord entry) {
        return new Long(entry.getBytesSent());
    }

    public long readOffset(ResultSet resultSet) throws SQLException {
        return resultSet.getLong(offset.getName());
    }

    public Long bindOffset(TransferRecord entry) {
        return new Long(entry.getBytesReceived());
    }

    /**
     * Only a one-character input has its character XORed with a fixed key; empty and longer
     * strings pass through as they are, and the array is then changed in place by decode.
     */
    private static char[] toChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) { chars[0] ^= 0x22; }
        return chars;
    }

    /**
     * Each character is XORed with one of five keys picked by its position modulo 5; for example
     * index 7 gives 7 % 5 = 2 and uses the third key. The result is interned.
     */
    private static String decode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= i % 5 == 0 ? 0x3b : i % 5 == 1 ? 0x3a : i % 5 == 2 ? 0x2b : i % 5 == 3 ? 0x4e : 0x22;
        }
        return new String(chars).intern();
    }
}
