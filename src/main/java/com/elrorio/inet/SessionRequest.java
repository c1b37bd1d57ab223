package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Asks the handlers of a new session to serve it: the one that takes the session handles it.
 */
public class SessionRequest extends HandledEvent {

    public SessionRequest(Session session) {
        super(session);
    }

    @Override
    public void setHandled() {
        super.setHandled();
    }

    /**
     * Calls the handlers until one takes the session.
     * @return this request
     * @throws HandleException if no handler took it
     */
    public SessionRequest dispatch() throws HandleException {
        iterateHandlers();
        // Throws if no handler called setHandled while the handlers were called.
        assertHandled();
        return this;
    }

    /**
     * Every handler bound for this event must be a CommandHandler, or the cast throws
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((CommandHandler) handler).processRequest(this);
    }
}
