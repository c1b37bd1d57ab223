/*
 * Event raised when a listening service stops, carrying the service name and the server address
 * and port it listened on. Handlers receive it through the nested Handler interface by double
 * dispatch.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Fired when a listening service stops. There is no connection, so the server address and port
 * are stored directly.
 */
public final class ServiceStopEvent extends AbstractDomainEvent {
    private final String service;
    private final String serverIP;
    private final int serverPort;

    public ServiceStopEvent(EventContext context, String service, String serverIP, int serverPort) {
        super(context);
        // Only the service name is checked for null; the address may be null, and the port is
        // stored as given.
        Assert.notNull(service);
        this.service = service;
        this.serverIP = serverIP;
        this.serverPort = serverPort;
    }

    public String getService() {
        return service;
    }

    public String getServerIP() {
        return serverIP;
    }

    public int getServerPort() {
        return serverPort;
    }

    /**
     * Each handler is cast to Handler, so a handler registered for this event must implement that
     * interface or a ClassCastException follows.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(ServiceStopEvent event);
    }
}
