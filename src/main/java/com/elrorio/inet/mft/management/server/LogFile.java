package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.audit.logging.AuditLogFormatter;
import com.elrorio.inet.mft.audit.logging.AuditRecordSource;
import com.elrorio.inet.mft.audit.logging.LogReadException;
import com.elrorio.inet.mft.common.TransferRecord;
import com.elrorio.util.IOTools;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The audit service's backup log of one domain: a file of transfer records in the audit log's
 * format. It holds the records it has, hands them out as a record source, and is emptied once
 * they are taken.
 */
final class LogFile {

    private final File file;
    private final AuditLogFormatter format = new AuditLogFormatter();
    private final List records = new ArrayList();
    private OutputStream stream;

    LogFile(File file) throws IOException, LogReadException {
        this.file = file;
        // Existing records are loaded first. The file is then opened for appending, so new records
        // follow the old ones.
        if (file.exists()) {
            InputStream in = new BufferedInputStream(new FileInputStream(file));
            try {
                TransferRecord record;
                // A null from readRecord marks the end of the file.
                while ((record = format.readRecord(in)) != null) {
                    records.add(record);
                }
            } finally {
                IOTools.close(in);
            }
        }
        stream = new FileOutputStream(file, true);
    }

    synchronized void append(TransferRecord record) throws IOException {
        // A record is written and flushed before it is added to memory. A failed write leaves the
        // list unchanged.
        format.writeRecord(record, stream);
        stream.flush();
        records.add(record);
    }

    /** Returns the records held now; later appends and {@link #clear()} don't touch them. */
    synchronized AuditRecordSource getEntries() {
        return new Entries((TransferRecord[]) records.toArray(new TransferRecord[records.size()]));
    }

    /** Empties the log. */
    synchronized void clear() {
        records.clear();
        try {
            stream.close();
            // Reopening with append false truncates the file. If that fails, the records are
            // already cleared and an UncheckedIOException is thrown.
            stream = new FileOutputStream(file, false);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    synchronized void close() throws IOException {
        stream.close();
    }

    private static final class Entries implements AuditRecordSource {

        private final TransferRecord[] records;
        private int index;

        Entries(TransferRecord[] records) {
            this.records = records;
        }

        public synchronized TransferRecord nextRecord() {
            return index < records.length ? records[index++] : null;
        }

        public synchronized int getProgress() {
            // This gives a whole percentage, where an empty log counts as 100. For example, 1 of 3
            // records taken gives 33, and 3 of 4 gives 75.
            return records.length == 0 ? 100 : index * 100 / records.length;
        }

        public void close() {
        }
    }
}
