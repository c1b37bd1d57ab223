/*
 * File access request that reaches DirectoryEventHandler instances through onDirectoryEvent.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;

public class DispatchEvent extends FileAccessRequest {

    public DispatchEvent(EventContext ctx, Account account, VirtualFile file) {
        super(ctx, account, file);
    }

    /**
     * Handlers must run before assertNotDenied, which may throw PermissionException. Returning
     * this lets callers chain off the dispatched request.
     */
    public DispatchEvent dispatch() throws PermissionException {
        iterateHandlers();
        assertNotDenied();

        return this;
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((DirectoryEventHandler) eventHandler).onDirectoryEvent(this);
    }
}
