package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** Tells the server's parts that a domain was set up, so that they join it. */
public class DomainSaveTask extends Event {

    private final Domain domain;

    public DomainSaveTask(EventContext context, Domain domain) {
        super(context);
        Assert.notNull(domain);
        this.domain = domain;
    }

    public Domain getDomain() {
        return domain;
    }

    public void execute() {
        // No result is collected; handlers only react.
        iterateHandlers();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ServiceStatusEventHandler) handler).handleEvent(this);
    }
}
