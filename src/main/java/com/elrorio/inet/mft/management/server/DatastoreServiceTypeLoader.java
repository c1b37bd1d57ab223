/*
 * Collects data store classes: dispatch runs the bound handlers, each adding its classes through
 * addType, and returns the event so the caller can read getTypes.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.ArrayList;
import java.util.List;

/** Collects the data store classes that the data store managers provide. */
public class DatastoreServiceTypeLoader extends Event {

    private final List<Class> types = new ArrayList<Class>();

    public DatastoreServiceTypeLoader(EventContext context) {
        super(context);
    }

    public void addType(Class type) {
        Assert.notNull(type);
        types.add(type);
    }

    public Class[] getTypes() {
        // Builds a new array on each call, in the order added; a class added twice appears twice.
        return types.toArray(new Class[types.size()]);
    }

    public DatastoreServiceTypeLoader dispatch() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((FileStoreEventHandler) handler).onFileStoreEvent(this);
    }
}
