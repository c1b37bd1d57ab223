/*
 * Forwards transfer records to a syslog server through a datagram-based SyslogSender. The
 * constructor opens the sender from the settings, starts the settings' task executor and registers
 * for events. write then queues one SyslogAuditTask per record, so sending happens on the executor
 * rather than the caller's thread. The auditor also answers ErrorEvent2 log requests with a direct
 * debug message and tears itself down when its own domain is destroyed, while configure copies its
 * settings back out.
 */
package com.elrorio.inet.mft.subsystems.audit.syslog;

import com.elrorio.inet.mft.audit.logging.AbstractAuditLogger;
import com.elrorio.inet.mft.audit.logging.ConfigurableSource;
import com.elrorio.inet.mft.audit.logging.ErrorEvent2;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainDestroyedEvent;
import com.elrorio.inet.mft.common.DomainListener;
import com.elrorio.inet.mft.common.TransferRecord;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.task.TaskExecutor;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SyslogAuditor extends AbstractAuditLogger implements DomainListener, ConfigurableSource {

    private final TaskExecutor executor;
    private final SyslogSender sender;
    private final String processName;

    private static final String[] strings = {
        decode(toCharArray("")),  // 0
        decode(toCharArray("")),  // 1
        decode(toCharArray("")),  // 2
    };

    /**
     * If the SyslogSender constructor throws, the executor is never started and no events are
     * bound. The executor is running before bindEvents registers for events.
     */
    public SyslogAuditor(Domain context, SyslogSettingsReader source) throws Exception {
        super(context, true);
        sender = new SyslogSender(source.getHost(), source.getPort());
        processName = source.getProcessName();
        executor = source.getExecutor();
        executor.start();
        logger.log(Level.INFO, strings[0] + domain);
        bindEvents();
    }

    /**
     * Host and port are read from the live sender, and the same executor instance is handed over.
     */
    public void configure(SyslogSettingsWriter settings) {
        settings.setHost(sender.getHost());
        settings.setPort(sender.getPort());
        settings.setProcessName(processName);
        settings.setExecutor(executor);
    }

    @Override
    protected void write(TransferRecord record) {
        // The method returns once the task is queued; whatever happens while sending occurs inside
        // the task, not here.
        executor.addTask(new SyslogAuditTask(this, processName, record));
    }

    /**
     * This sends synchronously on the caller's thread, unlike write. Success marks the event
     * handled, and any exception is recorded on the event instead of propagating.
     */
    public void onLogRequest(ErrorEvent2 errorEvent) {
        try {
            sender.sendMessage(SyslogSeverity.debug, strings[1]);
            errorEvent.setHandled();
        }
        catch (Exception e) {
            errorEvent.setError(e);
        }
    }

    public void handle(DomainDestroyedEvent event) {
        // This is an identity comparison, so only the destruction of this auditor's own domain
        // triggers destroy.
        if (domain == event.getDomain()) {
            destroy();
        }
    }

    @Override
    public void destroy() {
        if (executor != null) {
            executor.stop();
        }
        super.destroy();
    }

    @Override
    public String toString() {
        return strings[2];
    }

    /**
     * ErrorEvent2 is bound on the domain itself, and DomainDestroyedEvent on the enclosing context
     * only when one exists.
     */
    @Override
    protected synchronized void bindEvents() {
        super.bindEvents();
        domain.bind(ErrorEvent2.class, this);
        final EventContext enclosed = domain.getEnclosedContext();
        if (enclosed != null) {
            enclosed.bind(DomainDestroyedEvent.class, this);
        }
    }

    /**
     * Unbinding runs in the reverse order of bindEvents, with the superclass last.
     */
    @Override
    protected synchronized void unbindEvents() {
        domain.unbind(ErrorEvent2.class, this);
        final EventContext enclosed = domain.getEnclosedContext();
        if (enclosed != null) {
            enclosed.unbind(DomainDestroyedEvent.class, this);
        }
        super.unbindEvents();
    }

    /**
     * These static accessors let other classes in this package reach the auditor's sender, domain
     * and logger.
     */
    static SyslogSender getSender(SyslogAuditor auditor) {
        return auditor.sender;
    }

    static EventContext getContext(SyslogAuditor auditor) {
        return auditor.domain;
    }

    static Logger getLogger(SyslogAuditor auditor) {
        return auditor.logger;
    }

    // First step of the XOR string decoding; single characters get an extra XOR.
    private static char[] toCharArray(final String s) {
        final char[] ref = s.toCharArray();
        if (ref.length == 1) {
            ref[0] ^= '\u0015';
        }
        return ref;
    }

    // XORs each character with a key that cycles over five values.
    private static String decode(final char[] data) {
        final int length = data.length;
        // copy is the passed array itself, so the XOR is done in place on the fresh array from
        // toCharArray.
        char[] copy = data;
        for (int i = 0; i < length; i++) {
            int key;
            switch (i % 5) { 
                case 0:
                    key = 61;
                    break;
                case 1:
                    key = 44;
                    break;
                case 2:
                    key = 84;
                    break;
                case 3:
                    key = 113;
                    break;
                default:
                    key = 21;
                    break;
            }
            copy[i] ^= key;
        }
        // intern() makes equal decoded strings share one pooled instance.
        return new String(copy).intern();
    }

}
