/*
 * Asks registered handlers for a message id; a handler answers through setId, which marks the
 * event handled, and fire then asserts that one did.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.Session;
import com.elrorio.inet.HandledEvent;
import com.elrorio.util.event.EventHandler;

public class GetIdRequest extends HandledEvent {

    private Long id;

    public GetIdRequest(Session session) {
        super(session);
    }

    public long getId() {
        // The id stays null until a handler calls setId, so this must only be called after a
        // successful fire.
        return id;
    }

    public void setId(long id) {
        this.id = new Long(id);
        setHandled();
    }


    public GetIdRequest fire() {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler h) {
        ((Handler)h).handle(this);
    }

    public static int counter;

    public interface Handler extends EventHandler {
        void handle(GetIdRequest msg);
    }
}
