/*
 * Carries a domain to the bound handlers and brings back its accounts' transfer quotas by login. A
 * handler answers through setQuotas, which also marks the event handled, and dispatch returns the
 * event so the caller can read getQuotas right away.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.Collections;
import java.util.Map;

/** Asks for the transfer quotas of the accounts of a domain, by login. */
public class AccountTransferQuotasEvent extends Event {

    private final Domain target;
    /**
     * Starts as the immutable empty map, so a caller gets an empty map, not null, when no handler
     * has answered.
     */
    private Map quotas = Collections.EMPTY_MAP;

    public AccountTransferQuotasEvent(EventContext context, Domain target) {
        super(context);
        Assert.notNull(target);
        this.target = target;
    }

    public Domain getTarget() {
        return target;
    }

    public Map getQuotas() {
        return quotas;
    }

    public void setQuotas(Map quotas) {
        Assert.notNull(quotas);
        this.quotas = quotas;
        setHandled();
    }

    public AccountTransferQuotasEvent dispatch() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ServiceEventListener) handler).onServiceEvent(this);
    }
}
