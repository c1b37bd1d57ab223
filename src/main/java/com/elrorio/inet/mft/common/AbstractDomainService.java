package com.elrorio.inet.mft.common;

import com.elrorio.inet.managedtransfer.Startable;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.util.logging.Logger;

/**
 * A service of a domain: it binds its handlers in the domain's event context while it runs and
 * unbinds them when it is stopped or destroyed; while bound, it is one of the services that a
 * {@link ServiceSetEvent} of the domain collects. The subclasses name the context under the names
 * below; all of them are the same context.
 */
public abstract class AbstractDomainService implements Startable, ServiceSetEventHandler {

    /**
     * The logger is named after the concrete subclass, not this class.
     */
    protected final Logger logger = Logger.getLogger(getClass().getName());

    protected final EventContext context;
    protected final EventContext domain;
    protected final EventContext eventContext;
    protected final EventContext eventBus;

    protected AbstractDomainService(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        this.domain = context;
        this.eventContext = context;
        this.eventBus = context;
    }

    /** The domain that the service belongs to. */
    public EventContext getDomain() {
        return domain;
    }

    public void start(EventContext context) {
        // The argument is not used; handlers bind in the context given to the constructor.
        bindEvents();
    }

    public void stop() {
        unbindEvents();
    }

    /** Unbinds the service from its domain for good. */
    public void destroy() {
        // Does the same as stop.
        unbindEvents();
    }

    /** Adds the service to its own domain's set (a service of the server is none of a domain's). */
    public void onServiceSetEvent(ServiceSetEvent event) {
        // This is an identity check, so a ServiceSetEvent of another context never adds this
        // service.
        if (event.getContext() == context) {
            event.addComponent(this);
        }
    }

    /** Binds the service's handlers in its context; subclasses add theirs. */
    protected void bindEvents() {
        // Subclasses that override this must call it, or the service drops out of its domain's
        // ServiceSetEvent.
        context.bind(ServiceSetEvent.class, this);
    }

    /** Unbinds what {@link #bindEvents()} bound. */
    protected void unbindEvents() {
        // Overrides must unbind exactly what their bindEvents bound, and call this too.
        context.unbind(ServiceSetEvent.class, this);
    }
}
