package com.elrorio.inet.connection;

import com.elrorio.util.Logger;

import java.io.PrintStream;

/**
 * The log of a file transfer client: the packets it sends and reads, at level FINE, and its
 * errors. The connection settings create one for each client ({@link ConnectionFactory#createLog()}).
 */
public class ClientLog extends Logger {

    public ClientLog(Logger.Level level, PrintStream out) {
        super(level, out);
    }

    /** The stream is handed over open: nothing to do before the first packet. */
    public void open() {
    }

    /**
     * Logged at FINE as "> type #id", for example "> 3 #17". Responses use "<" instead.
     */
    public void logRequest(Message request) {
        fine("> " + request.getType() + " #" + request.getRequestId());
    }

    public void logResponse(Message response) {
        fine("< " + response.getType() + " #" + response.getRequestId());
    }
}
