/*
 * Request event that asks a ServiceGetHandler to produce the descriptor for a running service. It
 * carries the owning context and the target service. A handler answers by calling setDescriptor,
 * which stores the descriptor and marks the event handled. dispatch then calls assertHandled after
 * all handlers have run. The managers' onGet methods skip targets of other classes, so usually
 * only the matching manager answers.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.managedtransfer.Startable;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class ServiceRequestEvent2
extends Event {

    private final EventContext ownerContext;
    private final Startable target;
    /**
     * Null until a handler calls setDescriptor.
     */
    private ServiceDescriptor descriptor;
    public static boolean verbose;

    public ServiceRequestEvent2(EventContext eventContext, EventContext ownerContext, Startable target) {
        super(eventContext);
        Assert.notNull(ownerContext);
        this.ownerContext = ownerContext;
        Assert.notNull(target);
        this.target = target;
    }

    public EventContext getOwnerContext() {
        return this.ownerContext;
    }

    public Startable getTarget() {
        return this.target;
    }

    public ServiceDescriptor getDescriptor() {
        return this.descriptor;
    }

    public void setDescriptor(ServiceDescriptor serviceDescriptor) {
        // A null descriptor is rejected, so getDescriptor is non-null once the event is handled
        // through this method.
        Assert.notNull(serviceDescriptor);
        this.descriptor = serviceDescriptor;
        this.setHandled();
    }

    public ServiceRequestEvent2 dispatch() throws HandleException {
        this.iterateHandlers();
        // Checked only after every handler has run, so a target that no handler described is
        // caught here rather than returning a null descriptor.
        this.assertHandled();
        return this;
    }

    /**
     * Each iterated handler must implement ServiceGetHandler, or this cast throws
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((ServiceGetHandler)eventHandler).onGet(this);
    }
}
