/*
 * Tests a domain's database audit log when records cannot be written: each test binds a
 * LogEntryListener on the domain to collect what the log hands on, fires a log event and checks
 * that the record arrives. logTo builds a DatabaseLogHandler on a database URL with nothing behind
 * it and a SameThreadExecutor, and its tests read the list right after fire without waiting. One
 * test starts the log through the server's service request against a live database and polls, and
 * is skipped when that server is down. Another stores a verbose log configuration in an in-memory
 * store and checks that a restarted database log uses it.
 */
package com.elrorio.inet.mft.audit.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.elrorio.inet.AbstractCommand;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.authentication.DatabaseAuthenticationServiceTest;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.TransferRecord;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.DBLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.inet.mft.management.server.SaveConfigurationsEvent;
import com.elrorio.inet.mft.management.server.ConfigurationListEvent;
import com.elrorio.inet.mft.management.server.DBLogServiceHandler;
import com.elrorio.inet.mft.management.server.DomainManager;
import com.elrorio.inet.mft.management.server.FileLogHandler;
import com.elrorio.inet.mft.management.server.ServiceRequestEvent3;
import com.elrorio.inet.mft.transport.events.CommandReceivedEvent;
import com.elrorio.inet.util.connection.ConsoleConnection;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.task.SameThreadExecutor;
import com.elrorio.util.task.TaskExecutor;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class DatabaseLogHandlerTest {

    @Test
    void aRecordTheDatabaseCannotTakeIsHandedOnNotLost() throws Exception {
        Domain domain = new Domain(new CommonEventContext(), "d", "");
        final List handedOn = logTo(domain);
        TransferRecord record = new TransferRecord();
        record.setStartDate(new Date());
        record.setRemotePath("ann");

        new LogEntryNotifyEvent(domain, record).fire();

        assertEquals(1, handedOn.size());
        // assertSame: the listener gets the very object that was fired, not a rebuilt one.
        assertSame(record, handedOn.get(0));
    }

    // the log service test of the server: the domain's logger is handed a test record
    @Test
    void theLogServiceTestReachesTheDomainsLogger() throws Exception {
        Domain domain = new Domain(new CommonEventContext(), "d", "");
        List handedOn = logTo(domain);

        // The test entry follows the same failing write, so it too is handed on once.
        new LogTestEvent(domain).fire();

        assertEquals(1, handedOn.size());
    }

    // The domain's database log as the server's manager starts it (asynchronous; its service name is
    // hidden: the test names it), on the PostgreSQL server of .ci/run: the log connects for the
    // record (a failed connection would be an SQLException); its insert stops at the table's hidden
    // (empty) name, which sql.Insert refuses, and the log hands the record on.
    @Test
    void aRecordReachesTheDatabaseAndWhatItRefusesIsHandedOn() throws Exception {
        String url = DatabaseAuthenticationServiceTest.URL;
        // assumeTrue skips the test rather than failing it when the database is not reachable.
        assumeTrue(DatabaseAuthenticationServiceTest.serverRuns(), "PostgreSQL on 127.0.0.1:55432 not running");
        CommonEventContext server = new CommonEventContext();
        // The store refuses every resource, so no stored configuration can be read and the log
        // starts with the descriptor's settings alone.
        new DBLogServiceHandler(server, "db-log", resource -> {
            throw new DataFileFactory.CreationException(resource);
        }, true);
        Domain domain = new Domain(server, "d", "");
        new ServiceRequestEvent3(server, domain, new DBLogServiceDescriptor(url, "mft", "mftpass"), new Configuration[0], true)
                .execute();
        // Synchronized because the listener may run on the log's own thread while the test thread
        // polls the list.
        final List handedOn = Collections.synchronizedList(new ArrayList());
        domain.bind(LogEntryEvent.class, new LogEntryListener() {
            public void appendEntry(LogEntryEvent event) {
                handedOn.add(event.getEntry());
            }
        });
        final List<Throwable> refusals = Collections.synchronizedList(new ArrayList<>());
        // Collects the exception of every log record that has one, from any logger reporting to
        // the root logger.
        Handler seen = new Handler() {
            public void publish(LogRecord record) {
                if (record.getThrown() != null) {
                    refusals.add(record.getThrown());
                }
            }
            public void flush() {
            }
            public void close() {
            }
        };
        // The handler is removed in the finally block so it does not keep collecting during other
        // tests.
        Logger.getLogger("").addHandler(seen);
        try {
            TransferRecord record = new TransferRecord();
            record.setStartDate(new Date());
            record.setRemotePath("ann");
            new LogEntryNotifyEvent(domain, record).fire();
            // Waits up to ten seconds in 20 ms steps; on timeout the list is still empty and the
            // size assertion fails.
            long end = System.currentTimeMillis() + 10000;
            while (handedOn.isEmpty() && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            assertEquals(1, handedOn.size());
            assertSame(record, handedOn.get(0));
            // An IllegalArgumentException shows the insert was refused; no SQLException shows the
            // connection itself succeeded.
            assertTrue(refusals.stream().anyMatch(IllegalArgumentException.class::isInstance));
            assertFalse(refusals.stream().anyMatch(SQLException.class::isInstance));
        } finally {
            Logger.getLogger("").removeHandler(seen);
            domain.destroy();
        }
    }

    // A manager sets the domain's log verbose (SetLogServiceMsg: the log managers store the log
    // configuration on SaveConfigurationsEvent); the domain's configurations read back (ConfigurationListEvent,
    // as DomainManager loads a domain) hold it, and the database log started again with none handed in
    // (as ReplaceServiceMessage does) takes the stored one: it logs a command received. The store's file
    // names are hidden (empty): the test keeps the managers' files in memory.
    @Test
    void theStoredVerboseSettingReachesTheDatabaseLogStartedAgain(@TempDir File dir) throws Exception {
        CommonEventContext server = new CommonEventContext();
        // The manager and the two log handlers are made only for what their constructors attach to
        // server; the test keeps no reference to them.
        new DomainManager(server, new File(dir, "domains").getPath(), new File(dir, "legacy").getPath());
        Map<String, Object> files = new HashMap<>();
        // Files live in one map keyed by path, shared by both handlers; a path is available only
        // after something has been written to it.
        DataFileFactory store = path -> new DataFile() {
            public boolean isAvailable() {
                return files.containsKey(path);
            }
            public void write(Object data) {
                files.put(path, data);
            }
            public Object read() {
                return files.get(path);
            }
        };
        new DBLogServiceHandler(server, "db-log", store, false);
        new FileLogHandler(server, "file-log", store);
        Domain domain = new Domain(server, "d", "");

        // Stores a verbose log configuration for the domain in the in-memory map.
        new SaveConfigurationsEvent(server, domain, new Configuration[] {new LogConfiguration(true)}).execute();
        // Reading the configurations back must return the stored one, with verbose still set.
        assertTrue(((LogConfiguration) new ConfigurationListEvent(server, domain).fire().getConfigurations()[0]).getVerbose());
        // An empty configuration array is passed, so the verbose setting can only come from the
        // store.
        new ServiceRequestEvent3(server, domain, new DBLogServiceDescriptor("jdbc:none:audit", "audit", ""),
                new Configuration[0], true).execute();
        List handedOn = new ArrayList();
        domain.bind(LogEntryEvent.class, (LogEntryListener) event -> handedOn.add(event.getEntry()));
        Session session = new ConnectionContext(new CommonEventContext(), new ConsoleConnection(), false);
        // A received LIST command is logged only when verbose logging is on; the database write
        // fails, so the entry reaches the listener.
        new CommandReceivedEvent(domain, session.getConnection(), null, new AbstractCommand(session) {
            public String getName() {
                return "LIST";
            }
            public String getParametersString() {
                return "";
            }
            protected void accept(EventHandler handler) {
            }
        }).fire();

        assertEquals(1, handedOn.size());
    }

    // a database logger with no database: what it can't write it hands on
    public static List logTo(Domain domain) throws Exception {
        // getOptions returns false, the URL has no database, and the executor runs each task in
        // the calling thread, so a failed write is handed on before fire returns.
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
