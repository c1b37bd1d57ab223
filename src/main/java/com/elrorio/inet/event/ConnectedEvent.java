/*
 * Tells listeners which host the client connected to; dispatchTo hands it to connected, the
 * counterpart of DisconnectedEvent's disconnected.
 */
package com.elrorio.inet.event;

/**
 * The client connected to a host.
 */
public class ConnectedEvent extends ClientEvent
{
    private final String host;

    public ConnectedEvent(Object source, String host)
    {
        super(source);
        this.host = host;
    }

    public String getHost()
    {
        return host;
    }

    public void dispatchTo(ClientListener listener)
    {
        listener.connected(this);
    }
}
