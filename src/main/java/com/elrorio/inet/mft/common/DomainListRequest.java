/*
 * Collects the server's domains through handlers: a handler fills the array with setDomains, which
 * also marks the request handled, and dispatch or execute returns this for reading.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** Asks for all the server's domains. */
public class DomainListRequest extends Event {

    public interface Handler extends EventHandler {
        void handle(DomainListRequest request);
    }

    /**
     * Starts as an empty array, so getDomains gives a zero-length array, not null, when no handler
     * calls setDomains.
     */
    private Domain[] domains = new Domain[0];

    public DomainListRequest(EventContext context) {
        super(context);
    }

    public void setDomains(Domain[] domains) {
        this.domains = domains;
        setHandled();
    }

    public Domain[] getDomains() {
        return domains;
    }

    public DomainListRequest dispatch() {
        iterateHandlers();
        return this;
    }

    public DomainListRequest execute() {
        return dispatch();
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }
}
