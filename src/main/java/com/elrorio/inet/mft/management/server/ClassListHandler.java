package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/** Handles {@link ClassListEvent2}. */
public interface ClassListHandler extends EventHandler {

    void onServiceRemoval(ClassListEvent2 event);
}
