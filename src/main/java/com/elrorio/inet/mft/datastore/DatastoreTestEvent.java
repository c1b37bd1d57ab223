package com.elrorio.inet.mft.datastore;

import com.elrorio.util.event.EventContext;

/** Asks the store of a domain to test its connection; the store's error, if any, is thrown. */
public class DatastoreTestEvent extends FailureEvent {

    public DatastoreTestEvent(EventContext context) {
        super(context);
    }

    /**
     * Returns this so the call can be chained; when dispatch throws, nothing is returned.
     */
    public DatastoreTestEvent fire() throws Throwable {
        dispatch();
        return this;
    }
}
