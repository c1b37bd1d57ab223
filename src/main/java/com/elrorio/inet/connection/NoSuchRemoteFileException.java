package com.elrorio.inet.connection;

/**
 * The server has no such file (the file or the server's text is the message).
 */
public class NoSuchRemoteFileException extends ClientException {

    /**
     * A ClientException, so handlers of that type catch it too.
     */
    public NoSuchRemoteFileException(String message) {
        super(message);
    }
}
