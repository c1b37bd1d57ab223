/*
 * Tells listeners which host the client left; dispatchTo hands it to disconnected, the counterpart
 * of ConnectedEvent.
 */
package com.elrorio.inet.event;

/**
 * The client disconnected from a host.
 */
public class DisconnectedEvent extends ClientEvent
{
    private final String host;

    public DisconnectedEvent(Object source, String host)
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
        listener.disconnected(this);
    }
}
