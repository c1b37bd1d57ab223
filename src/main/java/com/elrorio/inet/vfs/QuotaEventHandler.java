package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

/**
 * QuotaEvent handler interface
 * @see TargetEvent
 */
public interface QuotaEventHandler extends EventHandler {

    void onQuotaEvent(TargetEvent event);

}
