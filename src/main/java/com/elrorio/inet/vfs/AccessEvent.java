/*
 * Models a request to access a file that first runs every registered handler and then checks
 * whether the request was denied.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;

/**
 * Access event
 */
public class AccessEvent extends FileAccessRequest {

    public AccessEvent(EventContext eventContext, Account account, VirtualFile target) {
        super(eventContext, account, target);
    }

    public AccessEvent dispatch() throws PermissionException {
        iterateHandlers();

        assertNotDenied();

        return this;
    }

    /**
     * Each registered handler receives this event through a cast to MakeDirectoryHandler, so every
     * handler in the context must be of that type.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((MakeDirectoryHandler)eventHandler).handle(this);
    }
}
