package com.elrorio.inet.mft.datastore;

import com.elrorio.util.event.EventHandler;

/**
 * Handler interface whose onGroupLookup takes GroupLookupEvent.
 */
public interface GroupLookupHandler extends EventHandler {

    void onGroupLookup(GroupLookupEvent event);
}
