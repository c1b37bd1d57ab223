package com.elrorio.inet.mft.datastore;

import com.elrorio.util.event.EventHandler;

/**
 * Takes a FailureEvent, the type DatastoreTestEvent extends, through handleError.
 */
public interface ConnectionTestHandler extends EventHandler {

    void handleError(FailureEvent event);
}
