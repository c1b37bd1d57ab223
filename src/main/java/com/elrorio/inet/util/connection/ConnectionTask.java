package com.elrorio.inet.util.connection;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Opens connections from a connector, one after the other, and hands each on to
 * {@link #onConnection(Connection)} until cancelled.
 */
public abstract class ConnectionTask implements Runnable {

    /** How long to wait after a failed open before the next one. */
    private static final long RETRY_DELAY = 1000L;

    private final Connector connector;
    /**
     * Written by cancel() and read by the run loop, which may be on another thread.
     */
    private volatile boolean cancelled;

    protected ConnectionTask(Connector connector) {
        if (connector == null) {
            throw new IllegalArgumentException();
        }
        this.connector = connector;
    }

    public Connector getConnector() {
        return connector;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void run() {
        while (!cancelled) {
            Connection connection;
            try {
                connection = connector.openConnection();
            } catch (Exception e) {
                // An open that fails because cancel() closed the connector ends the loop without a
                // warning.
                if (cancelled) {
                    break;
                }
                // report the failure and wait before the next open instead of spinning
                Logger.getLogger(ConnectionTask.class.getName()).log(Level.WARNING, e.toString(), e);
                try {
                    Thread.sleep(RETRY_DELAY);
                } catch (InterruptedException ie) {
                    // Keep the interrupt flag set for the thread's owner, then stop.
                    Thread.currentThread().interrupt();
                    break;
                }
                continue;
            }
            // A connection that arrives after cancel() is closed instead of handed on.
            if (cancelled) {
                connection.close();
                break;
            }
            // Runs on this thread; the next open waits until it returns.
            onConnection(connection);
        }
    }

    /**
     * Stops the task: closes the connector so that a waiting open returns.
     */
    public void cancel() {
        cancelled = true;
        // The flag is set before the close, so the open that fails from it ends quietly.
        connector.close();
    }

    protected abstract void onConnection(Connection connection);
}
