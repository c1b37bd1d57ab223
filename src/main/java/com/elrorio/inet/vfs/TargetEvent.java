/*
 * Models a file access request over two files. The source goes to the superclass as its file, and
 * the second file is stored here. dispatch runs the handlers, checks for denial, and returns this
 * event.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;

/**
 * Target event
 */
public class TargetEvent extends FileAccessRequest {

    private final VirtualFile target;

    public TargetEvent(EventContext eventContext,
            Account account, VirtualFile src, VirtualFile target) {
        // The src argument becomes the superclass's file, while the target parameter is kept
        // separately in this class.
        super(eventContext, account, src);

        Assert.notNull(target);

        this.target = target;
    }

    /**
     * @return the target file.
     */
    public VirtualFile getTarget() {
        return target;
    }

    public TargetEvent dispatch() throws PermissionException {
        iterateHandlers();

        assertNotDenied();

        return this;
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((QuotaEventHandler)eventHandler).onQuotaEvent(this);
    }
}
