/*
 * Carries a request to delete one service descriptor from a domain to the handlers bound for it. A
 * handler either marks the event handled or reports a failure through fail. execute runs the
 * handlers and turns a reported failure into a HandleException for the caller.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class DeleteServiceDescriptorEvent extends Event {

    private final Domain domain;
    private final ServiceDescriptor descriptor;
    /**
     * Written only by fail; it stays null when no handler reports a problem, and execute throws
     * only when it is non-null.
     */
    private Throwable error;

    public DeleteServiceDescriptorEvent(EventContext context, Domain domain, ServiceDescriptor descriptor) {
        super(context);
        Assert.notNull(domain);
        this.domain = domain;
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public Domain getDomain() {
        return domain;
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    /**
     * Overridden with nothing but the super call, so any caller holding this event type can mark
     * it handled through a public method.
     */
    @Override
    public void setHandled() {
        super.setHandled();
    }

    /**
     * Stores the cause and marks the event handled in one step, so a failing handler also passes
     * the handled check in execute; a null cause is rejected by the assertion.
     */
    public void fail(Throwable t) {
        Assert.notNull(t);
        this.error = t;
        setHandled();
    }

    /**
     * The error is examined only after iterateHandlers and assertHandled return, so the
     * HandleException wraps the stored throwable together with this event; on success the same
     * event is returned.
     */
    public DeleteServiceDescriptorEvent execute() throws HandleException {
        iterateHandlers();
        assertHandled();
        if (null != error) {
            throw new HandleException(error, this);
        }
        return this;
    }

    /**
     * Every handler bound for this event must be a DeleteServiceDescriptorHandler, or this cast
     * throws ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((DeleteServiceDescriptorHandler) eventHandler).handle(this);
    }
}
