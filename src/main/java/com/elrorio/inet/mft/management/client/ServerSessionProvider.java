package com.elrorio.inet.mft.management.client;

import com.elrorio.inet.Session;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Asks for the client's session with the server; the handler that holds the session sets it.
 */
public class ServerSessionProvider extends Event {

    /**
     * Null until a handler sets it during process().
     */
    private Session session;

    public ServerSessionProvider(EventContext context) {
        super(context);
    }

    public Session getSession() {
        return session;
    }

    /**
     * Setting the session marks the request handled, so process() does not throw.
     */
    public void setSession(Session session) {
        this.session = session;
        setHandled();
    }

    /** Fires the request; throws a HandleException if no handler set the session. */
    public ServerSessionProvider process() {
        // assertHandled throws when no handler set a session.
        iterateHandlers();
        assertHandled();
        return this;
    }

    /**
     * Every handler bound for this event must implement Handler, or the cast throws
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(ServerSessionProvider request);
    }
}
