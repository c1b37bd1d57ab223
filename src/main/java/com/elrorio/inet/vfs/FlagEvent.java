/*
 * Account event that carries an extra immutable boolean, read through getFlag. It forwards its
 * enabled argument to AccountEvent and is delivered to a FlagEventHandler's onFileDelete.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class FlagEvent extends AccountEvent {

    private final boolean flag;

    public FlagEvent(EventContext ctx, Account account, VirtualFile target, boolean flag, boolean enabled) {
        super(ctx, account, target, enabled);
        this.flag = flag;
    }

    public boolean getFlag() {
        return flag;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((FlagEventHandler) handler).onFileDelete(this);
    }
}
