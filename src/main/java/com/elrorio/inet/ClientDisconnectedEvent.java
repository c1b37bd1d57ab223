/*
 * InetEvent raised with the disconnecting Session as its sender. accept casts each handler to
 * EventHandler2, so a handler of another type throws ClassCastException.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public class ClientDisconnectedEvent extends InetEvent
{
    public ClientDisconnectedEvent(Session sender)
    {
        super(sender);
    }

    @Override
    protected void accept(EventHandler eventHandler)
    {
        ((EventHandler2) eventHandler).handle(this);
    }

}
