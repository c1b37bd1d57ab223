/*
 * Account event that forwards its enabled argument to AccountEvent and is delivered through
 * onSilentEvent of a SilentEventHandler.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class SilentEvent extends AccountEvent {

    public SilentEvent(EventContext context, Account account, VirtualFile vfile, boolean enabled) {
        super(context, account, vfile, enabled);
    }

    @Override
    protected void accept(EventHandler handler) {
        ((SilentEventHandler) handler).onSilentEvent(this);
    }
}
