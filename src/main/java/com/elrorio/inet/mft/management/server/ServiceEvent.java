/*
 * Event carrying a Domain, checked with Assert.notNull at construction. fire delivers it to each
 * handler bound in the context, and every handler must be a ServiceEventHandler or the cast in
 * accept fails.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ServiceEvent extends Event {

    private final Domain domain;

    public ServiceEvent(EventContext context, Domain domain) {

        super(context);

        Assert.notNull(domain);
        this.domain = domain;
    }

    public Domain getDomain() {
        return domain;
    }

    public void fire() {
        iterateHandlers();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ServiceEventHandler)handler).handleServiceEvent(this);
    }
}
