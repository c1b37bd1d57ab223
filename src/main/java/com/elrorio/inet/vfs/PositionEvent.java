/*
 * Models a file access request that carries a long position, defaulting to zero. dispatch runs all
 * handlers, then checks for denial, and returns the same event so callers can chain on it.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;

/**
 * File position event
 */
public class PositionEvent extends FileAccessRequest {

    private final long position;

    public PositionEvent(EventContext eventContext,
            Account account, VirtualFile target, long position) {
        super(eventContext, account, target);

        this.position = position;
    }

    /**
     * Sets the position to 0L.
     */
    public PositionEvent(EventContext eventContext,
            Account account, VirtualFile target) {
        this(eventContext, account, target, 0L);
    }

    /**
     * @return the position.
     */
    public long getPosition() {
        return position;
    }

    /**
     * Handlers run before the denial check, so each handler sees the event even when the request
     * ends up denied.
     */
    public PositionEvent dispatch() throws PermissionException {
        iterateHandlers();

        assertNotDenied();

        return this;
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((ConnectionEventHandler)eventHandler).onConnectionEvent(this);
    }
}
