package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.audit.logging.DatabaseLogHandlerTest;
import com.elrorio.inet.mft.audit.logging.LogEntryNotifyEvent;
import com.elrorio.inet.mft.audit.logging.LogRequestEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.TransferRecord;
import com.elrorio.util.event.CommonEventContext;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import static org.junit.jupiter.api.Assertions.*;

class AuditServiceTest {

    @TempDir
    File folder;

    /**
     * The server's audit service (a log per domain, as the server makes it) binds to each domain whose
     * registration it is handed; a record that the domain's database log cannot write reaches it. Its log
     * file is named by the domain between a hidden (empty) prefix and suffix; the record's write stops at
     * the audit format's hidden charset, so the log holds no record.
     */
    @Test
    void aRecordTheDatabaseLogHandsOnReachesTheAuditLogOfARegisteredDomain() throws Exception {
        CommonEventContext server = new CommonEventContext();
        // This service handles domain registration. It and the audit service must both exist
        // before the registration below, because the audit service binds only to domains whose
        // registration it is handed.
        new DomainContextService(server);
        File audit = new File(folder, "audit");
        new AuditService(server, audit.getPath(), true);
        Domain domain = new Domain(server, "d", "");
        new DomainRegistrationEvent(server, domain).dispatch();
        // This must happen before the notify event fires. Otherwise the database log does not hand
        // the record on and nothing reaches the audit log.
        DatabaseLogHandlerTest.logTo(domain);
        List<Throwable> thrown = new ArrayList<>();
        Handler seen = new Handler() {
            public void publish(LogRecord record) { thrown.add(record.getThrown()); }
            public void flush() { }
            public void close() { }
        };
        // The write failure is logged, not thrown, so a root handler collects the exceptions. It
        // is removed in finally so that it does not outlive this test.
        Logger.getLogger("").addHandler(seen);
        try {
            TransferRecord record = new TransferRecord();
            record.setStartDate(new Date());
            new LogEntryNotifyEvent(domain, record).fire();
        } finally {
            Logger.getLogger("").removeHandler(seen);
        }

        // The file exists even though the write failed, and it is named by the domain alone.
        assertTrue(new File(audit, "d").isFile());
        assertTrue(thrown.stream().anyMatch(UnsupportedEncodingException.class::isInstance), thrown.toString());
        // No record was written, so reading the log back gives none.
        assertNull(new LogRequestEvent(domain).dispatch().getHandler().nextRecord());
    }
}
