package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Represents an SSH event notice.
 *
 * @see SessionEventHandler
 */
public class SessionEventNotice extends InetEvent {

    public SessionEventNotice(Session source) {
        super(source);
    }

    /**
     * Handles this event by the given session event handler.
     *
     * @param handler event handler used to handle this event
     */
    protected void accept(EventHandler handler) {
        ((SessionEventHandler) handler).handle(this);
    }
}
