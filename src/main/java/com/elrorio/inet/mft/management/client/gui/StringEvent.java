/*
 * Event that carries a non-null name. When notified, it passes itself to its handlers through
 * handleAction. A handler that is not a ServiceEventHandler2 makes the cast in accept throw a
 * ClassCastException.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class StringEvent extends Event {

    private final String name;

    public StringEvent(EventContext context, String name) {
        super(context);
        Assert.notNull(name);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void notifyHandlers() {
        // The handler loop is the inherited iterateHandlers, which calls accept.
        iterateHandlers();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ServiceEventHandler2) handler).handleAction(this);
    }

}
