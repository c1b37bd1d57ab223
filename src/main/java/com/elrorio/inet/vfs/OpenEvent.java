/*
 * Account event that passes true as AccountEvent's fourth argument and is delivered through
 * onFileUploadStart of an OpenEventHandler.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class OpenEvent extends AccountEvent {

    public OpenEvent(EventContext ctx, Account account, VirtualFile file) {
        super(ctx, account, file, true);
    }

    @Override
    protected void accept(EventHandler handler) {
        ((OpenEventHandler) handler).onFileUploadStart(this);
    }
}
