package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/** Handles {@link FileEvent}: gives the directory of a domain. */
public interface ServerEventHandler extends EventHandler {

    /**
     * Answers each FileEvent with the domain's directory while it is dispatched.
     */
    void onEvent(FileEvent event);
}
