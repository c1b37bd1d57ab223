/*
 * Sends one transfer record to syslog as a background task, then announces that the log changed.
 * execute gets the sender, context and logger from the owning auditor through SyslogAuditor's
 * static accessors. It formats the record and sends it, with the task's message, at user facility
 * and informational severity. A LogUpdatedEvent is fired only after the send returns normally, and
 * a failure in either step is logged as a warning instead of leaving the task.
 */
package com.elrorio.inet.mft.subsystems.audit.syslog;

import com.elrorio.inet.mft.audit.logging.AuditLogFormatter;
import com.elrorio.inet.mft.common.LogUpdatedEvent;
import com.elrorio.inet.mft.common.TransferRecord;
import com.elrorio.util.task.AbstractTask;

import java.util.logging.Level;

final class SyslogAuditTask extends AbstractTask {

    private final String message;
    private final TransferRecord record;
    final SyslogAuditor owner;
    /**
     * Built once at class load by running the literal through toXorChars and then decodeToString.
     */
    private static final String failureMessage = decodeToString(toXorChars(""));

    public SyslogAuditTask(SyslogAuditor owner, String message, TransferRecord record) {
        this.owner = owner;
        this.message = message;
        this.record = record;
    }

    protected void execute() throws Exception {
        try {
            SyslogAuditor.getSender(owner).sendTagged(SyslogFacility.user,
                    SyslogSeverity.informational,
                    new AuditLogFormatter().formatRecord(record),
                    message);

            new LogUpdatedEvent(SyslogAuditor.getContext(owner), record).fire();
        } catch (Throwable e) {
            SyslogAuditor.getLogger(owner).log(Level.WARNING, failureMessage, e);
        }
    }

    /**
     * Changes the input only when it is exactly one character, xoring that character with 6; empty
     * or longer input passes through unchanged.
     */
    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (((int) chars[0]) ^ 6);

        }
        return chars;
    }

    private static String decodeToString(char[] chars) {
        for (int i = 0, cnt = chars.length; i < cnt; i++) {
            // Each character is xored in place with one of five keys, picked by its index modulo
            // 5, so the key pattern repeats every five characters.
            chars[i] = (char) (((int) chars[i]) ^ (i % 5 == 0 ? 78 :
                                                       i % 5 == 1 ? 63 :
                                                       i % 5 == 2 ? 38 :
                                                       i % 5 == 3 ? 101 : 6));

        }
        return new String(chars).intern();
    }
}
