package com.elrorio.inet.mft.common;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * The clock's tick: fired at a fixed rate in a started domain (and in the server's context), for
 * the services that expire counters, blocks and quotas.
 */
public class CurrentTimeEvent extends Event {

    public CurrentTimeEvent(EventContext context) {
        super(context);
    }

    public void fire() {
        iterateHandlers();
    }

    /**
     * Handlers must be CurrentTimeHandlers; a CurrentTimeListener passes the cast too.
     */
    protected void accept(EventHandler handler) {
        ((CurrentTimeHandler) handler).onCurrentTime(this);
    }
}
