/*
 * Wraps a required AbstractCommand as an event on a session and passes itself to a
 * TargetedEventHandler when dispatched.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class TargetedEvent extends InetEvent {
    private final AbstractCommand target;

    public TargetedEvent(Session session, AbstractCommand target) {
        super(session);

        Assert.notNull(target);
        this.target = target;
    }

    public AbstractCommand getTarget() {
        return this.target;
    }

    protected void accept(EventHandler eventHandler) {
        ((TargetedEventHandler) eventHandler).handle(this);
    }
}
