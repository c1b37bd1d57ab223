package com.elrorio.inet;

import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.event.EventContext;

/**
 * The event context of one connection: the handlers of a protocol are bound
 * to it and its options hold the state of the connection.
 * {@link ConnectionContext} implements it.
 */
public interface Session extends EventContext {

    /**
     * Returns the connection of this session.
     * @return the connection
     */
    Connection getConnection();

    /**
     * Replaces the connection of this session (e.g. by a secured one).
     * @param connection the new connection
     */
    void setConnection(Connection connection);

    /** The session's connection, under the name the web handlers give it. */
    default Connection getSessionInfo() {
        // Returns the same object as getConnection, so a replacement made through setConnection
        // shows here too.
        return getConnection();
    }

    /**
     * Closes the connection and releases the handlers of this session.
     */
    void close();

    /**
     * Returns whether this session is closed.
     * @return <code>true</code> once {@link #close()} has run
     */
    boolean isClosed();

    /**
     * Closes this session; the handlers call it so.
     */
    default void disconnect() {
        // Only forwards to close, so an implementation's close decides what disconnect does.
        close();
    }
}
