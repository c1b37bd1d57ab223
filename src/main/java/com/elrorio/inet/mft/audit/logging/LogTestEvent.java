package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.TransferRecord;

/**
 * Tests the audit loggers of a domain: hands each of them a test record to write, as a
 * record of the domain is handed to them ({@link LogEntryNotifyEvent}).
 */
public class LogTestEvent {

    private final Domain domain;

    public LogTestEvent(Domain domain) {
        this.domain = domain;
    }

    public LogEntryNotifyEvent fire() {
        TransferRecord record = new TransferRecord();
        record.setDescription("Audit log test of domain " + domain.getName());
        // The test record reaches the loggers through the same event as real records. A passing
        // test therefore goes through the normal writing path of each logger.
        return new LogEntryNotifyEvent(domain, record).fire();
    }
}
