package com.elrorio.inet.mft.audit.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.DispatchEvent;
import com.elrorio.inet.MessageHandler2;
import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.TransferRecord;
import com.elrorio.inet.mft.management.common.ErrorMsg;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.FileLogServiceDescriptor;
import com.elrorio.inet.mft.management.messages.GetLogMsg;
import com.elrorio.inet.mft.management.server.DomainContextService;
import com.elrorio.inet.mft.management.server.DomainRegistrationEvent;
import com.elrorio.inet.mft.management.server.ManagementException;
import com.elrorio.inet.mft.management.server.ServiceRequestEvent3;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.serialization.DataFileFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileLogHandlerTest {

    // The domain's file log as the server's manager starts it while the domain loads (its service
    // name is a hidden string: the test names it), with no log configuration stored. The log's file
    // name (RotationPolicy's date pattern and suffix) is a hidden (empty) string, so the log takes
    // its folder's path as its file; it stops writing the file's header, whose charset is a hidden
    // (empty) name too, before any record.
    @Test
    void theServersFileLogStartsUpToItsHiddenNames(@TempDir File dir) {
        CommonEventContext server = new CommonEventContext();
        new com.elrorio.inet.mft.management.server.FileLogHandler(server, "file-log", resource -> {
            throw new DataFileFactory.CreationException(resource);
        });
        Domain domain = new Domain(server, "d", "");
        File logs = new File(dir, "logs");
        FileLogServiceDescriptor descriptor = new FileLogServiceDescriptor(logs.getAbsolutePath(),
                FileLogServiceDescriptor.DEFAULT_STRATEGY, FileLogServiceDescriptor.DEFAULT_FILE_SIZE);

        ManagementException stop = assertThrows(ManagementException.class,
                () -> new ServiceRequestEvent3(server, domain, descriptor, new Configuration[0], true).execute());

        assertInstanceOf(UnsupportedEncodingException.class, stop.getCause());
        assertTrue(logs.isFile());
    }

    // The GUI's domain log view asks the server for a domain's last lines (GetLogMsg). The server's
    // file log manager answers it on the manager session with the tail of the domain's file log,
    // started as above on a log file that has lines already (so no header is written). Taking the
    // lines stops at the log's hidden (empty) charset name, so the answer is an error: the tail
    // request went unanswered.
    @Test
    void theServerAnswersTheDomainsLastLinesUpToTheLogsHiddenCharset(@TempDir File dir) throws Exception {
        CommonEventContext server = new CommonEventContext();
        new DomainContextService(server);
        new com.elrorio.inet.mft.management.server.FileLogHandler(server, "file-log", resource -> {
            throw new DataFileFactory.CreationException(resource);
        });
        Domain domain = new Domain(server, "d", "");
        new DomainRegistrationEvent(server, domain).dispatch();
        File logs = new File(dir, "logs");
        Files.writeString(logs.toPath(), "one\ntwo\n");
        new ServiceRequestEvent3(server, domain, new FileLogServiceDescriptor(logs.getAbsolutePath(),
                FileLogServiceDescriptor.DEFAULT_STRATEGY, FileLogServiceDescriptor.DEFAULT_FILE_SIZE),
                new Configuration[0], true).execute();
        Session session = new ConnectionContext(server, new SocketConnection(new Socket()), false);
        List<Object> sent = new ArrayList<>();
        session.bind(RequestEvent.class, (MessageHandler2) event -> {
            sent.add(event.getCommand());
            event.setHandled();
        });
        new DispatchEvent(server, session).dispatch();

        new GetLogMsg(session, 7, "d", 1).execute();

        ErrorMsg reply = assertInstanceOf(ErrorMsg.class, sent.get(0));
        assertEquals(7, reply.getId());
        assertEquals(LogFileNameEvent.class.getName(), reply.getMessage());
    }

    // A domain's log read over its files in order (the reader that the file log hands a report), one
    // of them holding its header and no record yet (a file just rotated to). The log's own format stops
    // at its hidden charset, so the files are in a line format of the test's own: a header line, then
    // a record a line. The records of the file after it are read too.
    @Test
    void theLogIsReadOnPastAFileThatHoldsOnlyItsHeader(@TempDir File dir) throws Exception {
        File[] files = { new File(dir, "1"), new File(dir, "2"), new File(dir, "3") };
        Files.writeString(files[0].toPath(), "header\none\n");
        Files.writeString(files[1].toPath(), "header\n");
        Files.writeString(files[2].toPath(), "header\nthree\n");
        LogRecordReader reader = new LogRecordReader(new LogConnectionProvider() {
            public void writeHeader(OutputStream out) {
            }
            public String readHeader(InputStream in) throws IOException {
                return readLine(in);
            }
            public void writeRecord(TransferRecord record, OutputStream out) {
            }
            public String formatRecord(TransferRecord record) {
                return record.getDescription();
            }
            public TransferRecord readRecord(InputStream in) throws IOException {
                String line = readLine(in);
                return line == null ? null : parseRecord(line);
            }
            public TransferRecord parseRecord(String line) {
                TransferRecord record = new TransferRecord();
                record.setDescription(line);
                return record;
            }
        }, files);

        assertEquals("one", reader.nextRecord().getDescription());
        assertEquals("three", reader.nextRecord().getDescription());
        assertNull(reader.nextRecord());
        reader.close();
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            line.append((char) c);
        }
        return line.length() == 0 ? null : line.toString();
    }
}
