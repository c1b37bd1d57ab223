/*
 * An event that collects Session objects in a set. dispatch runs iterateHandlers from Event, and
 * accept casts each handler it receives to ConnectionEventHandler.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.HashSet;
import java.util.Set;

public class ConnectionEvent extends Event {

    private final Set contexts;

    public ConnectionEvent(EventContext eventContext) {
        super(eventContext);
        this.contexts = new HashSet();
    }

    /**
     * The set is a HashSet, so registering the same session twice keeps one entry.
     */
    public void register(Session context) {
        Assert.notNull(context);
        this.contexts.add(context);
    }

    public void dispatch() {
        iterateHandlers();
    }

    protected void accept(EventHandler handler) {
        ((ConnectionEventHandler) handler).handle(this);
    }
}
