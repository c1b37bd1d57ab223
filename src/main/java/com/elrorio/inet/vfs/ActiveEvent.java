/*
 * Account event that passes true as AccountEvent's fourth argument and is delivered through
 * onFileDownloadStart of an ActiveEventHandler.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ActiveEvent extends AccountEvent {

    public ActiveEvent(EventContext ctx, Account account, VirtualFile file) {
        super(ctx, account, file, true);
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ActiveEventHandler) handler).onFileDownloadStart(this);
    }
}
