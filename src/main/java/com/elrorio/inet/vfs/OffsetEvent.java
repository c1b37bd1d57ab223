/*
 * File access request carrying a long offset and delivered to FileEventHandler instances through
 * onFileEvent. The three-argument constructor sets the offset to 0. Unlike the index and position
 * events, the offset is stored without a range check.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;

public class OffsetEvent extends FileAccessRequest {

    private final long offset;

    public OffsetEvent(EventContext ctx, Account account, VirtualFile file, long offset) {
        super(ctx, account, file);
        this.offset = offset;
    }

    public OffsetEvent(EventContext ctx, Account account, VirtualFile file) {
        this(ctx, account, file, 0);
    }

    public long getOffset() {
        return offset;
    }

    /**
     * Handlers run before assertNotDenied, which may throw PermissionException; returning this
     * allows chaining.
     */
    public OffsetEvent dispatch() throws PermissionException {
        iterateHandlers();
        assertNotDenied();
        return this;
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((FileEventHandler) eventHandler).onFileEvent(this);
    }
}
