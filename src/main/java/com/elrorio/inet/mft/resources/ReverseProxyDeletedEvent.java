/*
 * The base of the deleted-resource events, one subclass for each kind of connection. Each subclass
 * supplies the descriptor, name, host and port. accept casts every handler to this class's
 * Handler, so a listener receives any kind of connection through one method and can ask the event
 * for its descriptor.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.resources.ResourceDescriptor;

/** A remote resource (FTP, SFTP or WebDAV connection) was removed from the domain. */
public abstract class ReverseProxyDeletedEvent extends AbstractDomainEvent {

    /**
     * Every handler this event reaches must implement this, or the cast in accept throws
     * ClassCastException.
     */
    public interface Handler extends EventHandler {
        void handle(ReverseProxyDeletedEvent event);
    }

    protected ReverseProxyDeletedEvent(EventContext context) {
        super(context);
    }

    public abstract ResourceDescriptor getReverseProxy();

    public abstract String getReverseProxyName();

    public abstract String getHost();

    public abstract int getPort();

    @Override
    protected void accept(EventHandler eventHandler) {
        ((ReverseProxyDeletedEvent.Handler) eventHandler).handle(this);
    }
}
