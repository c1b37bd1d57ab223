package com.elrorio.inet.connection;

/**
 * The server denied access to a file (the file or the server's text is the message).
 */
public class FileAccessDeniedException extends ClientException {

    /**
     * Takes no cause. The message carries the file or the server's text.
     */
    public FileAccessDeniedException(String message) {
        super(message);
    }
}
