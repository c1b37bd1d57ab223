/*
 * Ties a handler to one Session. The constructor rejects a null session and subscribes to
 * ClientDisconnectedEvent on it. A disconnect from that same session removes the subscription
 * again.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

public abstract class BoundEventHandler implements EventHandler2 {
    protected final Session eventBus;

    protected BoundEventHandler(Session eventBus) {
        Assert.notNull(eventBus);
        this.eventBus = eventBus;
        this.eventBus.bind(ClientDisconnectedEvent.class, this);
    }

    public void handle(ClientDisconnectedEvent event) {
        // Disconnects from other sessions are ignored, so the binding stays in place.
        if (event.getSource() != eventBus) {
            return;
        }
        unbind();
    }

    public void unbind()  {
        eventBus.unbind(ClientDisconnectedEvent.class, this);
    }
}
