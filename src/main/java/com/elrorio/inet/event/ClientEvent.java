package com.elrorio.inet.event;

import java.util.EventObject;

/**
 * Event of a remote file client, told to the client's listeners.
 */
public abstract class ClientEvent extends EventObject
{
    /**
     * Protected: only subclasses are made, and each names its listener method in dispatchTo.
     */
    protected ClientEvent(Object source)
    {
        super(source);
    }

    /**
     * Calls the listener's method for this event.
     *
     * @param listener listener
     */
    public abstract void dispatchTo(ClientListener listener);
}
