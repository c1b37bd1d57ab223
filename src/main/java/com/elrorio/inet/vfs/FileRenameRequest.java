package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;

/**
 * Describes a file rename request.
 * @see Account
 * @see FileAccessRequest
 * @see LocalVirtualFile#rename
 */
public class FileRenameRequest extends FileAccessRequest {

    public FileRenameRequest(EventContext ctx, Account account, VirtualFile file) {
        super(ctx, account, file);
    }

    /**
     * Dispatches the rename request
     * This method will iterate through the handler chain and assert that the request was not denied.
     * @return rename request
     * @throws PermissionException if this request was denied
     */
    public FileRenameRequest dispatch() throws PermissionException {
        iterateHandlers();
        assertNotDenied();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        TransferHandler deleteHandler = ((TransferHandler) handler);
        deleteHandler.handle(this);
    }

}
