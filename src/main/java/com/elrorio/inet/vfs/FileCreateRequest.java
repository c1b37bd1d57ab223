package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;

/**
 * Describes a file creation request.
 * @see Account
 * @see FileAccessRequest
 */
public class FileCreateRequest extends FileAccessRequest {

    public FileCreateRequest(EventContext ctx, Account account, VirtualFile file) {
        super(ctx, account, file);
    }

    /**
     * Dispatches the event
     * This method will iterate through the handlers chain and assert that the request was not denied.
     * @return file create request
     * @throws PermissionException if this request was denied
     */
    public FileCreateRequest dispatch() throws PermissionException {
        iterateHandlers();
        assertNotDenied();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        FileCreateRequestHandler requestHandler = ((FileCreateRequestHandler) handler);
        requestHandler.handle(this);
    }

}
