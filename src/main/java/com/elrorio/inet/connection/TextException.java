package com.elrorio.inet.connection;

/**
 * The server denied access to a file (the file or the server's text is the message).
 */
public class TextException extends ClientException {

    public TextException(String message) {
        super(message);
    }
}
