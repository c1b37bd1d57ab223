package com.elrorio.inet;

import com.elrorio.inet.protocol.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Asks the protocol handler of a session to send a command to the peer
 * ({@link Command#send()} dispatches it); the handler writes the command and
 * marks the event handled.
 */
public class RequestEvent extends HandledEvent {

    private final Command command;

    /**
     * Creates the request.
     * @param session the session to send on
     * @param command the command to send
     */
    public RequestEvent(Session session, Command command) {
        super(session);
        Assert.notNull(command);
        this.command = command;
    }

    /**
     * Returns the command to send.
     * @return the command
     */
    public Command getCommand() {
        return command;
    }

    /**
     * Marks the command sent.
     */
    @Override
    public void setHandled() {
        super.setHandled();
    }

    /**
     * Hands the request to the handlers of its session.
     * @throws com.elrorio.util.event.HandleException if no handler sent the command
     */
    public void dispatch() {
        // Every handler is offered the request; assertHandled then throws if none marked the
        // command sent.
        iterateHandlers();
        assertHandled();
    }

    /**
     * A handler that does not implement MessageHandler2 fails here with a ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((MessageHandler2) handler).handle(this);
    }
}
