/*
 * Event handler interface with one callback, handle5, receiving a QuotaChangeEvent.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface AppendHandler extends EventHandler {

    void handle5(QuotaChangeEvent quotaChangeEvent);
}
