/*
 * Carries a domain name out to handlers and the found domain back: a handler answers with
 * setDomain, and the caller reads the result from the object that find or fire returns. getDomain
 * and getResult return the same field, so the result stays null when no handler calls setDomain.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** Looks a domain up by its name among the server's domains; the domain is null if there is none. */
public class DomainFinder extends Event {

    public interface Handler extends EventHandler {
        void handle(DomainFinder request);
    }

    private final String name;
    private Domain domain;

    public DomainFinder(EventContext context, String name) {
        super(context);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Stores the answer and marks the request handled in one call, the same pair that
     * DomainListRequest.setDomains uses.
     */
    public void setDomain(Domain domain) {
        this.domain = domain;
        setHandled();
    }

    public Domain getDomain() {
        return domain;
    }

    public Domain getResult() {
        return domain;
    }

    /**
     * Returns this so a lookup reads as one expression, e.g. new DomainFinder(context,
     * name).find().getDomain(); fire only delegates here.
     */
    public DomainFinder find() {
        iterateHandlers();
        return this;
    }

    public DomainFinder fire() {
        return find();
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }
}
