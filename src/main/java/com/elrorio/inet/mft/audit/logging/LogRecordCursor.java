package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.common.TransferRecord;
import com.elrorio.util.DBTools;
import com.elrorio.util.db.PooledDataSourceFactory;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

/**
 * <p>
 * A cursor iterator over the managed transfer log.
 * This class handles any paging of data necessary to traverse the log in its entirety.
 * </p>
 *
 */
class LogRecordCursor implements AuditRecordSource {
    private static final String countQuery;
    private static final String selectQuery;
    private static final AuditLogTable rowMapper;

    static {
        final String[] fragments = new String[6];
        countQuery = decodeString(decodeChars(""));
        selectQuery = decodeString(decodeChars(""));
        fragments[0] = decodeString(decodeChars(""));
        fragments[1] = decodeString(decodeChars(""));
        fragments[2] = decodeString(decodeChars(""));
        fragments[3] = decodeString(decodeChars(""));
        fragments[4] = decodeString(decodeChars(""));
        fragments[5] = decodeString(decodeChars(""));
        sqlFragments = fragments;
        rowMapper = new AuditLogTable();
    }

    private final Date fromDate;
    private final Date toDate;

    private final Connection connection;

    /** The lowest id that matches this instance's date criteria. */
    private long firstId;
    /** The highest id that matches this instance's date criteria. */
    private long lastId;
    /** The total number of items matching the date criteria (used for progress calculation). */
    private long totalCount;

    private long rowsRead;
    private long pageStart;
    private long pageEnd;

    private PreparedStatement pageStatement;
    private ResultSet resultSet;

    /** The number of rows to return at any one time. */
    private static final int pageSize = 100;
    /** The shared fragments of SQL selects. */
    private static final String[] sqlFragments;

    /** Creates a new log record cursor.
     * An open database connection is retained. No transactionality is provided.
     *
     * @param url The connection URL.
     * @param user The user to connect as.
     * @param pass The password to connect with.
     * @param from The start date - inclusive (optional).
     * @param to The end date - inclusive (optional).
     * @throws Exception When a connection cannot be obtained. */
    public LogRecordCursor(final String url, final String user,
                           final String pass, final Date from, final Date to) throws Exception {
        this.connection = new PooledDataSourceFactory(url, user, pass).create().getConnection();
        this.fromDate = from;
        this.toDate = to;

        this.loadCounts();
        this.createPageStatement();
        this.loadPage(this.firstId);
    }

    /** {@inheritDoc} */
    public TransferRecord nextRecord() throws IOException {
        if (null == this.resultSet) {
            return null;
        }

        try {
            if (!this.resultSet.next()) {
                this.loadPage(this.pageEnd + 1);

                if (!this.resultSet.next()) {
                    return null;
                }
            }
            
            ++this.rowsRead;
            return rowMapper.readEntry(this.resultSet);
        } catch (final Throwable t) {
            final IOException e = new IOException(t.getMessage());
            throw e;
        }
    }

    /** {@inheritDoc} */
    public void close() {
        DBTools.close(this.resultSet, this.pageStatement, this.connection);
    }

    /** {@inheritDoc} */
    public int getProgress() {
        return (int) ((0 == this.totalCount) ? 0 : (100 * this.rowsRead / this.totalCount));
    }

    /** Retrieves the min, max, and total number of entities that match the specified date range.
     *
     * @throws SQLException When a SQL error occurs.
     */
    private void loadCounts() throws SQLException {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = this.createDataStatement();
            rs = ps.executeQuery();
            rs.next();

            this.firstId = rs.getLong(1);
            this.lastId = rs.getLong(2);
            this.totalCount = rs.getLong(3);
        } finally {
            DBTools.close(rs, ps, (Connection) null);
        }
    }

    /** Creates a statement that gets id bounds and a count of the data by the specified date bounds.
     *
     * @return The prepared statement, populated with the date bounds.
     * @throws SQLException When a SQL error occurs.
     */
    private PreparedStatement createDataStatement() throws SQLException {
        final String baseQuery = LogRecordCursor.selectQuery;

        PreparedStatement ps;
        if (null == this.fromDate && null == this.toDate) {
            ps = this.connection.prepareStatement(baseQuery);
        } else if (null != this.fromDate && null == this.toDate) {
            ps = this.connection.prepareStatement(baseQuery + sqlFragments[2]);
            ps.setTimestamp(1, new Timestamp(this.fromDate.getTime()));
        } else if (null == this.fromDate && null != this.toDate) {
            ps = this.connection.prepareStatement(baseQuery + sqlFragments[0]);
            ps.setTimestamp(1, new Timestamp(this.toDate.getTime()));
        } else {
            ps = this.connection.prepareStatement(baseQuery + sqlFragments[1]);
            ps.setTimestamp(1, new Timestamp(this.fromDate.getTime()));
            ps.setTimestamp(2, new Timestamp(this.toDate.getTime()));
        }

        return ps;
    }

    /** Creates the results paging prepared statement.
     *
     * @throws SQLException When a SQL error occurs.
     */
    private void createPageStatement() throws SQLException {
        final String baseQuery = LogRecordCursor.countQuery;

        if (null == this.fromDate && null == this.toDate) {
            this.pageStatement = this.connection.prepareStatement(baseQuery);
            return;
        }

        if (null != this.fromDate && null == this.toDate) {
            this.pageStatement = this.connection.prepareStatement(baseQuery + sqlFragments[4]);
            this.pageStatement.setTimestamp(3, new Timestamp(this.fromDate.getTime()));
            return;
        }

        if (null == this.fromDate && null != this.toDate) {
            this.pageStatement = this.connection.prepareStatement(baseQuery + sqlFragments[5]);
            this.pageStatement.setTimestamp(3, new Timestamp(this.toDate.getTime()));
            return;
        }

        this.pageStatement = this.connection.prepareStatement(baseQuery + sqlFragments[3]);
        this.pageStatement.setTimestamp(3, new Timestamp(this.fromDate.getTime()));
        this.pageStatement.setTimestamp(4, new Timestamp(this.toDate.getTime()));
    }

    /** Loads the next page of results based on an algorithm that assumes consecutive id's.
     *
     * @param start The starting id to load results for.
     * @throws SQLException When a SQL error occurs.
     */
    private void loadPage(final long start) throws SQLException {
        if (this.pageEnd >= this.lastId) {
            return;
        }

        this.pageStart = start;
        // The page ends one full page after its start; on overflow or past the last id
        // it is clamped to the last id (we are at the end of the results).
        this.pageEnd = (this.pageStart + pageSize) - 1;
        if (pageEnd < pageStart || pageEnd > this.lastId) {
            this.pageEnd = this.lastId;
        }

        this.bindPageRange();

        this.resultSet = this.pageStatement.executeQuery();
    }

    /** Binds the calculated low and high ranges for the current page.
     *
     * @throws SQLException When a SQL error occurs.
     */
    private void bindPageRange() throws SQLException {
        this.pageStatement.setLong(1, this.pageStart);
        this.pageStatement.setLong(2, this.pageEnd);
    }
    
    private static String decodeString(char[] chars) {
        int i1 = chars.length;
        char[] ac1 = chars;
        for (int i2 = 0; i1 > i2; i2++) {
            char[] ac3 = ac1;
            int i3 = i2;
            char c = ac3[i3];
            switch(i2 % 5) {
            case 0: 
                c = (char) (c ^ 62);
                break;
            case 1: 
                c = (char) (c ^ 44);
                break;
            case 2: 
                c = (char) (c ^ 41);
                break;
            case 3: 
                c = (char) (c ^ 123);
                break;
            default: 
                c = (char) (c ^ 73);
                break;
            }
            ac3[i3] = c;
        }
        return (new String(ac1)).intern();
    }
    
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            {
                chars[0] ^= 73;
            }
        }
        return chars;
    }
}
