/*
 * Wraps one TransferRecord in an event fixed at construction; accept casts each handler it is
 * given to LogUpdatedListener, which reads the record back through getRecord.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** An audit log took a new record. */
public class LogUpdatedEvent extends AbstractDomainEvent {

    private final TransferRecord record;

    public LogUpdatedEvent(EventContext context, TransferRecord record) {
        super(context);
        this.record = record;
    }

    public TransferRecord getRecord() {
        return record;
    }

    protected void accept(EventHandler handler) {
        ((LogUpdatedListener) handler).onLogUpdated(this);
    }
}
