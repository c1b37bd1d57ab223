/*
 * Carries a status-line text to the handlers bound to its event context; fire starts the base
 * class's handler iteration, and accept casts each handler it receives to StatusEvent.Handler and
 * calls handle with this event.
 */
package com.elrorio.util.gui.containers;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * A text for the status line.
 */
public class StatusEvent extends Event {

    private final String text;

    public StatusEvent(EventContext context, String text) {
        super(context);
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void fire() {
        iterateHandlers();
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((StatusEvent.Handler) eventHandler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(StatusEvent event);
    }
}
