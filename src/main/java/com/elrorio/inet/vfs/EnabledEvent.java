/*
 * Account event that passes true as AccountEvent's fourth argument and is delivered through
 * onFileDownloadAbort of an EnabledEventHandler.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class EnabledEvent extends AccountEvent {

    public EnabledEvent(EventContext ctx, Account account, VirtualFile file) {
        super(ctx, account, file, true);
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((EnabledEventHandler) eventHandler).onFileDownloadAbort(this);
    }
}
