/*
 * Pages through the audit records between start and end. The first nextRecord call counts the
 * matching rows once for progress, and each time the buffered page is used up it queries another
 * page, passing the session id of the last record returned. An empty page marks the end, after
 * which nextRecord returns null without querying again. Callers must call close to release the
 * connection.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.common.TransferRecord;
import com.elrorio.util.Assert;
import com.elrorio.util.DBTools;

import java.io.IOException;
import java.sql.Connection;
import java.util.Date;

/**
 * Reads the audit records of a date range from the database log, a page of rows at a time in the
 * order of their numbers, on a connection that it closes when done.
 */
class ExportTask implements AuditRecordSource {

    private final AuditLogTable table;
    private final Date start;
    private final Date end;
    private final Connection connection;
    /**
     * Starts empty so that the first call fetches a page.
     */
    private TransferRecord[] page = new TransferRecord[0];
    private int next;
    /**
     * Null until a record is returned, so the first page query gets no id.
     */
    private Long lastId;
    /**
     * Minus one means not yet counted, so the count query runs only once.
     */
    private long total = -1L;
    private long read;
    private boolean exhausted;

    public ExportTask(AuditLogTable table, Date start, Date end, Connection connection) {
        Assert.notNull(table);
        Assert.notNull(connection);
        this.table = table;
        this.start = start;
        this.end = end;
        this.connection = connection;
    }

    public synchronized TransferRecord nextRecord() throws IOException {
        try {
            if (total < 0L) {
                total = new RecordCountQuery(table).setStart(start).setEnd(end).countRecords(connection).getCount();
            }
            if (next >= page.length && !exhausted) {
                page = new LogQuery(table).setStartDate(start).setEndDate(end).setAfterId(lastId).execute(connection).getResults();
                next = 0;
                exhausted = page.length == 0;
            }
        } catch (Exception e) {
            // Any query failure surfaces as IOException, with the original kept as its cause.
            IOException failure = new IOException(e.getMessage());
            failure.initCause(e);
            throw failure;
        }
        if (next >= page.length) {
            return null;
        }
        TransferRecord record = page[next++];
        lastId = Long.valueOf(record.getSessionId());
        read++;
        return record;
    }

    public synchronized int getProgress() {
        // Example: 250 of 1000 read gives 25; before counting, or with zero rows, it gives 0.
        return total <= 0L ? 0 : (int) (100L * read / total);
    }

    public void close() {
        DBTools.close(connection);
    }
}
