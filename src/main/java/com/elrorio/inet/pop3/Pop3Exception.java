package com.elrorio.inet.pop3;

/**
 * A failed POP3 command; the message is the server's reply or the cause's text.
 */
public class Pop3Exception extends Exception {

    public static int flag;

    public Pop3Exception(String message) {
        super(message);
    }

    /**
     * Keeps the cause, so the underlying failure stays in the stack trace.
     */
    public Pop3Exception(String message, Throwable cause) {
        super(message, cause);
    }
}
