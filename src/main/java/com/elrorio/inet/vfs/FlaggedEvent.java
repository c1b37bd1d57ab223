/*
 * Account event that forwards its enabled argument to AccountEvent and is delivered through
 * onDirectoryCreate of a FlaggedEventHandler.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class FlaggedEvent extends AccountEvent {

    public FlaggedEvent(EventContext context, Account account, VirtualFile vfile, boolean enabled) {
        super(context, account, vfile, enabled);
    }

    @Override
    protected void accept(EventHandler handler) {
        ((FlaggedEventHandler) handler).onDirectoryCreate(this);
    }
}
