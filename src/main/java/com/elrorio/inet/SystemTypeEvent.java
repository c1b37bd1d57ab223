package com.elrorio.inet;

import com.elrorio.inet.protocol.Command;
import com.elrorio.util.event.EventHandler;

/**
 * A client's question for the type of system the server runs on.
 */
public final class SystemTypeEvent extends Command {

    public SystemTypeEvent(Session session) {
        super(session);
    }

    public String getName() {
        return getClass().getSimpleName();
    }

    public String getParametersString() {
        // The event has no arguments, so its parameter string is always empty.
        return "";
    }

    /**
     * Only a SystemTypeHandler can take the event; any other handler throws ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((SystemTypeHandler) handler).onSystemType(this);
    }
}
