/*
 * Event for application stop, dispatched the same way: fire calls iterateHandlers, and accept
 * casts each handler and calls handle with this event.
 */
package com.elrorio.util.application;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ApplicationStoppedEvent extends Event{

    public ApplicationStoppedEvent(EventContext context){
        super(context);
    }

    public void fire(){
        iterateHandlers();
    }

    /**
     * The cast requires every handler reaching this event to implement
     * ApplicationStoppedEvent.Handler; otherwise it throws ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((ApplicationStoppedEvent.Handler)eventHandler).handle(this);
    }

    public interface Handler extends EventHandler{

        public void handle(ApplicationStoppedEvent applicationStoppedEvent);
    }
}
