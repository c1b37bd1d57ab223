package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.common.TransferRecord;

/**
 * The source of no records: a log that couldn't be reached reads as empty.
 */
public class EmptyLogReader implements AuditRecordSource {

    public TransferRecord nextRecord() {
        return null;
    }

    public int getProgress() {
        // Nothing is ever left to read, so the read is always complete.
        return 100;
    }

    public void close() {
    }
}
