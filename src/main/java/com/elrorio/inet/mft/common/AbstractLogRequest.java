package com.elrorio.inet.mft.common;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;

/** A request that a service of the domain answers (log files, resources). */
public abstract class AbstractLogRequest extends Event {

    /**
     * Subclasses carry the request's data and the answer.
     */
    protected AbstractLogRequest(EventContext context) {
        super(context);
    }
}
