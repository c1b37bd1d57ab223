package com.elrorio.inet.mft.audit.logging;

import com.elrorio.util.Assert;

/**
 * A query of the audit log's table.
 */
abstract class AbstractLogQuery {

    protected final AuditLogTable table;

    protected AbstractLogQuery(AuditLogTable table) {
        // Every query needs its table, so it is checked once here.
        Assert.notNull(table);
        this.table = table;
    }
}
