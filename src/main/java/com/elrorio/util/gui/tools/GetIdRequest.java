package com.elrorio.util.gui.tools;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Asks the application for a new unique id; the handler bound to the context sets it.
 */
public class GetIdRequest extends Event {

    private String id;

    public GetIdRequest(EventContext context) {
        super(context);
    }

    public String getId() {
        return id;
    }

    /**
     * Setting the id also marks the request handled.
     */
    public void setId(String id) {
        this.id = id;
        setHandled();
    }

    /**
     * Returns itself so the id can be read right after firing; the id stays null if no handler set
     * one.
     */
    public GetIdRequest fire() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(GetIdRequest request);
    }
}
