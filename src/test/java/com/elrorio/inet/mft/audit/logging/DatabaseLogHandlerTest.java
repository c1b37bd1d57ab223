package com.elrorio.inet.mft.audit.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.TransferRecord;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.task.SameThreadExecutor;
import com.elrorio.util.task.TaskExecutor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.junit.jupiter.api.Test;

class DatabaseLogHandlerTest {

    @Test
    void aRecordTheDatabaseCannotTakeIsHandedOnNotLost() throws Exception {
        Domain domain = new Domain(new CommonEventContext(), "d", "");
        final List handedOn = logTo(domain);
        TransferRecord record = new TransferRecord();
        record.setStartDate(new Date());
        record.setRemotePath("ann");

        new LogEntryNotifyEvent(domain, record).fire();

        assertEquals(1, handedOn.size());
        assertSame(record, handedOn.get(0));
    }

    // the log service test of the server: the domain's logger is handed a test record
    @Test
    void theLogServiceTestReachesTheDomainsLogger() throws Exception {
        Domain domain = new Domain(new CommonEventContext(), "d", "");
        List handedOn = logTo(domain);

        new LogTestEvent(domain).fire();

        assertEquals(1, handedOn.size());
    }

    // a database logger with no database: what it can't write it hands on
    private static List logTo(Domain domain) throws Exception {
        new DatabaseLogHandler(domain, new DataSourceSettings() {
            public boolean getOptions() {
                return false;
            }
            public String getUri() {
                return "jdbc:none:audit";
            }
            public String getUsername() {
                return "audit";
            }
            public String getPassword() {
                return "";
            }
            public TaskExecutor getTaskExecutor() {
                return new SameThreadExecutor();
            }
        });
        final List handedOn = new ArrayList();
        domain.bind(LogEntryEvent.class, new LogEntryListener() {
            public void appendEntry(LogEntryEvent event) {
                handedOn.add(event.getEntry());
            }
        });
        return handedOn;
    }
}
