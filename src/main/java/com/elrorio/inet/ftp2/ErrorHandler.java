package com.elrorio.inet.ftp2;

/**
 * Handles the failure of a command that a {@link CommandThread} sent in the background.
 */
public interface ErrorHandler {

    /**
     * Gets the failed command line and its exception; both connections are passed as given.
     */
    void handle(Connection2 listener, Connection2 connection, String command, Exception error);
}
