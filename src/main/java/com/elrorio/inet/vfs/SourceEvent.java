/*
 * Models an account event that adds a required source file beside the inherited target. Each
 * handler receives it as a SourceEventHandler.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * File source event
 */
public class SourceEvent extends AccountEvent {

    private final VirtualFile source;

    public SourceEvent(EventContext eventContext,
            Account account, VirtualFile target, VirtualFile source, boolean enabled) {
        super(eventContext, account, target, enabled);

        // This is checked only after the account and target checks in the superclass.
        Assert.notNull(source);

        this.source = source;
    }

    /**
     * @return the source virtual file.
     */
    public VirtualFile getSource() {
        return source;
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((SourceEventHandler)eventHandler).onDirectoryChange(this);
    }
}
