/*
 * Base event for a change to a reverse-proxy descriptor. Subclasses supply the descriptor with its
 * name, host and port, and accept passes the event to the handler's handle method.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.resources.ResourceDescriptor;

public abstract class ReverseProxyUpdatedEvent extends AbstractDomainEvent {

    /**
     * A shared mutable static: ResourceService's constructor may increment it, and several methods
     * branch on whether it is zero.
     */
    public static int changeCount = 0;
    public static int mode;

    public interface Handler extends EventHandler {
        void handle(ReverseProxyUpdatedEvent event);
    }

    protected ReverseProxyUpdatedEvent(EventContext context) {
        super(context);
    }

    public abstract ResourceDescriptor getReverseProxy();

    public abstract String getReverseProxyName();

    public abstract String getHost();

    public abstract int getPort();

    /**
     * A handler that does not implement ReverseProxyUpdatedEvent.Handler makes this cast throw
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((ReverseProxyUpdatedEvent.Handler) eventHandler).handle(this);
    }
}
