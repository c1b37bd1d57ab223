package com.elrorio.inet.mft.common;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;

/**
 * An event of a domain: fired in the domain's context, it reaches all the handlers bound there
 * and in the enclosing contexts.
 */
public abstract class AbstractDomainEvent extends Event {

    protected AbstractDomainEvent(EventContext context) {
        super(context);
    }

    /** The domain that the event was fired in. */
    public Domain getDomain() {
        // Throws ClassCastException if the event's context isn't a Domain.
        return (Domain) getContext();
    }

    /** Calls every handler bound for this event. */
    public void fire() {
        // Handlers run in the calling thread before fire returns.
        iterateHandlers();
    }
}
