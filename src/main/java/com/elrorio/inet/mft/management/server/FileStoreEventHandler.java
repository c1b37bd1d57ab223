/*
 * Callback through which handlers add datastore service types to a DatastoreServiceTypeLoader.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface FileStoreEventHandler extends EventHandler {

    void onFileStoreEvent(DatastoreServiceTypeLoader event);

}
