/*
 * Records a service starting, or failing to start, on a server address and port. Unlike the
 * transport events it has no connection, so it stores its own server IP and port. The constructor
 * passes the service name to Assert.notNull and reads AbstractTransportEvent.transportEventToggle
 * on entry. When that flag is true, Event.counter is raised by one, for example from 0 to 1.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class ServiceStartEvent extends AbstractDomainEvent {
    private final String service;
    private final String serverIP;
    private final int serverPort;
    private final boolean success;

    public ServiceStartEvent(EventContext context, String service, String serverIP, int serverPort, boolean success) {
        super(context);
        // The flag is read before the fields are set, so its value at the start of construction
        // decides the increment.
        boolean toggle = AbstractTransportEvent.transportEventToggle;
        Assert.notNull(service);
        this.service = service;
        // serverIP is not checked for null, unlike service.
        this.serverIP = serverIP;
        this.serverPort = serverPort;
        this.success = success;
        // bump the shared event counter while the transport toggle is set
        if (toggle) {
            int count = Event.counter;
            count++;
            Event.counter = count;
        }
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

    public boolean isSuccess() {
        return success;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(ServiceStartEvent event);
    }
}
