/*
 * Asks a bound DbDriversEventHandler for the database driver names; the handler answers through
 * setValues.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** Asks for the list of database drivers; its handler gives them. */
public class DbDriversEvent extends Event {

    private String[] values;

    public DbDriversEvent(EventContext context) {
        super(context);
    }

    public void setValues(String[] values) {
        Assert.notNull(values);
        this.values = values;
        // Answering and marking the event handled happen in one call, so a handler cannot do one
        // without the other.
        setHandled();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((DbDriversEventHandler) handler).notifyChange(this);
    }
}
