package com.elrorio.inet.connection;

/**
 * The server has no such file (the file or the server's text is the message).
 */
public class DetailException extends ClientException {

    public DetailException(String message) {
        super(message);
    }
}
