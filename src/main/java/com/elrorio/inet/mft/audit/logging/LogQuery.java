package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.common.TransferRecord;
import com.elrorio.util.Assert;
import com.elrorio.util.DBTools;
import com.elrorio.util.sql.Criterion;
import com.elrorio.util.sql.Select;
import com.elrorio.util.sql.criterions.AndCriterion;
import com.elrorio.util.sql.criterions.BetweenCriterion;
import com.elrorio.util.sql.criterions.GreaterCriterion;
import com.elrorio.util.sql.criterions.GreaterOrEqualCriterion;
import com.elrorio.util.sql.criterions.LessOrEqualCriterion;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * <p />
 * A query for records in the managed transfer log.<p />
 *
 */
class LogQuery extends AbstractLogQuery {
    private static final int DEFAULT_MAX_ROWS = 100;
    
    private Date startDate;
    private Date endDate;
    private Long afterId;
    private int maxRows;
    private TransferRecord[] results;
    /** Assertion message used when the maximum number of rows is not positive. */
    private static final String MAX_ROWS_MESSAGE = decodeString(decodeChars(""));

    /** Initializes the query.
     *
     * @param table The table for which to build the query.
     */
    public LogQuery(final AuditLogTable table) {
        super(table);

        this.setMaxRows(DEFAULT_MAX_ROWS);
    }

    /** Retrieves the inclusive start date.
     *
     * @return The start date or <code>null</code> if no restriction was requested.
     */
    public Date getStartDate() {
        return this.startDate;
    }

    /** Sets the start date (inclusive).
     *
     * @param startDate The start date (inclusive)
     *
     * @return The current instance (fluent API).
     */
    public LogQuery setStartDate(final Date startDate) {
        this.startDate = startDate;
        return this;
    }

    /** Retrieves the inclusive end date.
     *
     * @return The end date or <code>null</code> if no restriction was requested.
     */
    public Date getEndDate() {
        return this.endDate;
    }

    /** Sets the end date (inclusive).
     *
     * @param endDate The end date (inclusive)
     *
     * @return The current instance (fluent API).
     */
    public LogQuery setEndDate(final Date endDate) {
        this.endDate = endDate;
        return this;
    }

    /** Retrieves the the record id to start after.
     *
     * @return The id to start after. Default is <code>null</code>.
     */
    public Long getAfterId() {
        return this.afterId;
    }

    /** Sets the the record id to start after. All records with this record as well as previous will
     * not be returned.
     *
     * @param afterId The start record id (exclusive). Set to <code>null</code> to remove.
     * 
     * @return The current instance (fluent API).
     */
    public LogQuery setAfterId(final Long afterId) {
        this.afterId = afterId;
        return this;
    }

    /** Retrieves the maximum number of results to return.
     *
     * @return the maximum number of results to return.
     */
    public int getMaxRows() {
        return this.maxRows;
    }

    /** Sets the maximum number of results to return.
     *
     * @param maxRows Max number of results to return.
     */
    public void setMaxRows(final int maxRows) {
        Assert.greater(maxRows, 0L, MAX_ROWS_MESSAGE);
        this.maxRows = maxRows;
    }

    /** Retrieves the query results. This will return <code>null</code> prior to executing the query.
     *
     * @return The records.  Default is <code>null</code>
     */
    public TransferRecord[] getResults() {
        return this.results;
    }

    /** Executes the query against the database connection.
     *
     * @param connection The connection to query against.
     *
     * @return the query handle so results may be checked after.
     * 
     * @throws Exception When a connection error occurs.
     */
    public LogQuery execute(final Connection connection) throws Exception {
        this.results = null;

        final Select select = new Select(this.table.getName(),
            this.table.getFields(),
            this.buildCriterion(),
            null);

        PreparedStatement stmt = null;
        try {
            stmt = select.createStatement(connection);
            stmt.setMaxRows(this.maxRows);

            final List<TransferRecord> resultsList = new LinkedList<TransferRecord>();
            final ResultSet rs = stmt.executeQuery();

            while (rs.next()) {
                resultsList.add(this.table.readEntry(rs));
            }

            this.results = resultsList.toArray(new TransferRecord[resultsList.size()]);

            return this;
        } finally {
            DBTools.close(stmt);
        }
    }

    /** Creates the AND-ed criterion for all selection criteria.
     *
     * @return The generated criterion or <code>null</code> if none were specified.
     */
    private Criterion buildCriterion() {
        final Criterion dateCriterion = this.buildDateCriterion();
        final Criterion idCriterion = this.buildIdCriterion();
        if ((null != dateCriterion) && (null != idCriterion)) {
            return new AndCriterion(dateCriterion, idCriterion);
        } else if (null != dateCriterion) {
            return dateCriterion;
        } else if (null != idCriterion) {
            return idCriterion;
        } else {
            return null;
        }
    }

    /** Builds the criterion safely for dates.
     *
     * @return Date criteion or <code>null</code> if none were requested.
     */
    private Criterion buildDateCriterion() {
        if ((null != this.startDate) && (null != this.endDate)) {
            return new BetweenCriterion(AuditLogTable.timestamp,
                new Timestamp(this.startDate.getTime()),
                new Timestamp(this.endDate.getTime()));
        } else if (null != this.startDate) {
            return new GreaterOrEqualCriterion(AuditLogTable.timestamp,
                new Timestamp(this.startDate.getTime()));
        } else if (null != this.endDate) {
            return new LessOrEqualCriterion(AuditLogTable.timestamp,
                new Timestamp(this.endDate.getTime()));
        } else {
            return null;
        }
    }

    /** Builds the criterion safely for ids.
     *
     * @return Id criteion or <code>null</code> if none were requested.
     */
    private Criterion buildIdCriterion() {
        if (null != this.afterId) {
            return new GreaterCriterion(AuditLogTable.id, this.afterId);
        } else {
            return null;
        }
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
                c = (char) (c ^ 2);
                break;
            case 1: 
                c = (char) (c ^ 38);
                break;
            case 2: 
                c = (char) (c ^ 60);
                break;
            case 3: 
                c = (char) (c ^ 17);
                break;
            default: 
                c = (char) (c ^ 37);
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
                chars[0] ^= 37;
            }
        }
        return chars;
    }
}
