/*
 * Reports one run of the failover copy as an event whose success flag and message are fixed by the
 * constructor and never change. Its accept casts each handler it is given to
 * FailoverSynchronizationHandler and calls handle with the event.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** The failover copy of the configuration finished: whether it succeeded, and its error message. */
public class FailoverSynchronizationEvent extends AbstractDomainEvent {

    private final boolean success;
    private final String message;

    public FailoverSynchronizationEvent(EventContext context, boolean success, String message) {
        super(context);
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    protected void accept(EventHandler handler) {
        ((FailoverSynchronizationHandler) handler).handle(this);
    }
}
