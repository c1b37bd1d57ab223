/*
 * Event that carries a non-null array of names to its handlers: fire runs the registered handlers,
 * and accept casts each one to AlgorithmNamesEventHandler and passes it this event.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class AlgorithmNamesEvent extends Event {
    private final String[] names;

    public AlgorithmNamesEvent(EventContext context, String[] names) {
        super(context);
        Assert.notNull(names);
        this.names = names;
    }

    public String[] getNames() {
        return names;
    }

    public void fire() {
        iterateHandlers();
    }

    /**
     * Every handler bound for this event must be an AlgorithmNamesEventHandler, or the cast throws
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((AlgorithmNamesEventHandler) handler).handleConfigurationEvent(this);
    }
}
