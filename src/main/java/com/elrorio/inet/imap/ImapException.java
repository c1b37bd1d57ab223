package com.elrorio.inet.imap;

/**
 * A failed IMAP command; the message is the server's reply or the cause's text.
 */
public class ImapException extends Exception {

    public ImapException(String message) {
        super(message);
    }

    /**
     * Wraps a lower failure, such as the IOException of a failed TLS negotiation.
     */
    public ImapException(String message, Throwable cause) {
        super(message, cause);
    }
}
