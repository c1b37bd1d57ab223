package com.elrorio.inet.mft.management.client;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Has the holder of the manager connection connect and sign in anew with the client's configuration.
 */
public class ManagerConnectionTest extends Event {

    /**
     * Constructing does not fire the request; call check().
     */
    public ManagerConnectionTest(EventContext context) {
        super(context);
    }

    /**
     * The handler calls this only after it has connected and signed in.
     */
    public void setConnected() {
        setHandled();
    }

    /** Fires the request; throws a HandleException if the manager could not be reached. */
    public ManagerConnectionTest check() {
        // assertHandled throws when no handler called setConnected.
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(ManagerConnectionTest request);
    }
}
