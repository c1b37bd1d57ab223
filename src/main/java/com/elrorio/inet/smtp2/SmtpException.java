package com.elrorio.inet.smtp2;

/**
 * A failed SMTP command; the message is the server's reply or the cause's text.
 */
public class SmtpException extends Exception {

    public SmtpException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause, while the message carries its text.
     */
    public SmtpException(String message, Throwable cause) {
        super(message, cause);
    }
}
