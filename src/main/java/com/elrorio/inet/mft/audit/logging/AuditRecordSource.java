package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.common.TransferRecord;

import java.io.IOException;

/**
 * Hands the audit records of a log one by one, oldest first.
 */
public interface AuditRecordSource {

    /**
     * @return the next record, or <code>null</code> when the log has no more
     */
    TransferRecord nextRecord() throws IOException, LogReadException;

    /**
     * @return how much of the log was read, in percents
     */
    int getProgress();

    /**
     * Ends the reading and frees what the source holds, such as the database connection of an
     * ExportTask.
     */
    void close();
}
