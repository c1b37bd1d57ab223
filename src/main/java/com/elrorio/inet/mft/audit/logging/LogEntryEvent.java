/*
 * Event that carries one TransferRecord to each LogEntryListener through appendEntry.
 * SaveLogEntryTask fires it when a record could not be written to the database. fire does not
 * check whether any handler marked the event handled; it only returns the event for chaining.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.common.TransferRecord;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class LogEntryEvent extends Event {

    private final TransferRecord entry;

    /**
     * The entry must not be null and is fixed for the life of the event, so every handler sees the
     * same record.
     */
    public LogEntryEvent(EventContext context, TransferRecord entry) {
        super(context);
        Assert.notNull(entry);
        this.entry = entry;
    }

    public TransferRecord getEntry() {
        return entry;
    }

    /**
     * Made public so that listeners can mark the event handled.
     */
    public void setHandled() {
        super.setHandled();
    }

    /**
     * No handled check, unlike the request types in this package, so firing with no listener does
     * not fail.
     */
    public LogEntryEvent fire() {
        iterateHandlers();
        return this;
    }

    // Implementing Event.accept(EventHandler)
    protected void accept(EventHandler handler) {
        ((LogEntryListener)handler).appendEntry(this);
    }
}
