package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionRequest;

/**
 * Base class for requests to access a file on behalf of an account.
 * @see Account
 * @see VirtualFile
 * @see PermissionRequest
 */
public abstract class FileAccessRequest extends PermissionRequest {

    private final Account account;
    private final VirtualFile file;

    protected FileAccessRequest(EventContext ctx, Account account, VirtualFile file) {
        super(ctx);
        Assert.notNull(account);
        this.account = account;
        Assert.notNull(file);
        this.file = file;
    }

    /**
     * Provides the account being examined
     * @return account
     * @see Account
     */
    public Account getAccount() {
        return account;
    }

    /**
     * @return the name of the account.
     */
    public String getUsername() {
        return account.getUsername();
    }

    /**
     * Provides the file being requested
     * @return file
     * @see VirtualFile
     */
    public VirtualFile getFile() {
        return file;
    }

}
