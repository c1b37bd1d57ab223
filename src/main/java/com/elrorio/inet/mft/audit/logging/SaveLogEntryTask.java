/*
 * Task that stores one TransferRecord in the audit database. It takes a connection from
 * DatabaseLogHandler, inserts the record with AuditLogInsert and then fires LogUpdatedEvent. If
 * any step throws, it logs a warning and fires LogEntryEvent with the same record, handing it to
 * the LogEntryListener handlers. The connection is closed on both paths.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.common.LogUpdatedEvent;
import com.elrorio.inet.mft.common.TransferRecord;
import com.elrorio.util.DBTools;
import com.elrorio.util.task.AbstractTask;

import java.sql.Connection;
import java.util.logging.Level;

final class SaveLogEntryTask extends AbstractTask {

    private final TransferRecord entry;
    /**
     * Package-visible handler that supplies the connection, the store, the two event contexts and
     * the logger used by execute.
     */
    final DatabaseLogHandler audit;

    public SaveLogEntryTask(DatabaseLogHandler audit, TransferRecord entry) {
        super();
        this.audit = audit;
        this.entry = entry;
    }

    private static final String logMessage = decodeToString(toXorChars(""));
    
    /**
     * Catches Throwable, so Errors are also logged and passed on. If the insert succeeds but
     * firing LogUpdatedEvent throws, the record is stored and is still handed to LogEntryEvent.
     */
    protected void execute() throws Exception {
    	Connection connection = null;
		
		try {
			connection = DatabaseLogHandler.connectionOf(audit);
			new AuditLogInsert(DatabaseLogHandler.storeOf(audit)).withRecord(entry).execute(connection);
			new LogUpdatedEvent(DatabaseLogHandler.getEventContext(audit), entry).fire();
		}
		catch (Throwable e) {
		    // Write it to the logger.
            DatabaseLogHandler.getLogger(audit).log(Level.WARNING, logMessage, e);
			new LogEntryEvent(DatabaseLogHandler.getContext(audit), entry).fire();
		}
		finally {
			// Runs on success and on failure, so a connection taken in the try block is always
			// closed once.
			DBTools.close(connection);
		}
    }

    /**
     * Only a one-character input has its character XORed before decodeToString runs.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) { chars[0] ^= 0x54; }
        return chars;
    }
    
    /**
     * XORs each character with one of five keys chosen by its index modulo 5, then interns the
     * string.
     */
    private static String decodeToString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= i % 5 == 0 ? 0x71 : i % 5 == 1 ? 0x42 : i % 5 == 2 ? 0x25 : i % 5 == 3 ? 0x7d : 0x54;
        }
        return new String(chars).intern();
    }
}
