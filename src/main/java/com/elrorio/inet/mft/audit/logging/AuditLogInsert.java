/*
 * Writes a single row for one TransferRecord: withRecord sets the record, then execute pairs
 * twelve columns of the table with the values the table binds from that record and runs one
 * prepared INSERT on the caller's connection. withRecord must be called before execute.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.common.TransferRecord;
import com.elrorio.util.Assert;
import com.elrorio.util.DBTools;
import com.elrorio.util.sql.Field;
import com.elrorio.util.sql.Insert;

import java.sql.Connection;
import java.sql.PreparedStatement;

/**
 * Stores one audit record as a row of the audit log's table; the database numbers the row.
 */
class AuditLogInsert extends AbstractLogQuery {

    private TransferRecord record;

    public AuditLogInsert(AuditLogTable table) {
        super(table);
    }

    /**
     * Returns this so the call can chain straight into execute.
     */
    public AuditLogInsert withRecord(TransferRecord record) {
        Assert.notNull(record);
        this.record = record;
        return this;
    }

    public void execute(Connection connection) throws Exception {
        // Fields and values are matched by position, so a new column needs its bind call at the
        // same index in both arrays.
        Field[] fields = {
            AuditLogTable.timestamp, AuditLogTable.source, AuditLogTable.level, AuditLogTable.detail,
            AuditLogTable.count, AuditLogTable.target, AuditLogTable.user, AuditLogTable.host,
            AuditLogTable.action, AuditLogTable.result, AuditLogTable.size, AuditLogTable.offset
        };
        Object[] values = {
            table.bindTimestamp(record), table.bindSource(record), table.bindLevel(record), table.bindDetail(record),
            table.bindCount(record), table.bindTarget(record), table.bindUser(record), table.bindHost(record),
            table.bindAction(record), table.bindResult(record), table.bindSize(record), table.bindOffset(record)
        };
        // Stays null if createStatement throws, and is still passed to DBTools.close; the
        // connection itself is never closed here and stays with the caller.
        PreparedStatement statement = null;
        try {
            statement = new Insert(table.getName(), fields, values).createStatement(connection);
            statement.executeUpdate();
        } finally {
            DBTools.close(statement);
        }
    }
}
