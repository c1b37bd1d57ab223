package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionRequest;

/** Asks whether the licence allows a change of the configuration. */
public class ConfigChangeEvent extends PermissionRequest {

    public ConfigChangeEvent(EventContext context) {
        super(context);
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ConfigChangeHandler) handler).onConfigChange(this);
    }
}
