/*
 * Account event that passes true as AccountEvent's fourth argument and is delivered through
 * onFileUploadAbort of a ReadyEventHandler.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ReadyEvent extends AccountEvent {

    public ReadyEvent(EventContext ctx, Account account, VirtualFile file) {
        super(ctx, account, file, true);
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((ReadyEventHandler) eventHandler).onFileUploadAbort(this);
    }
}
