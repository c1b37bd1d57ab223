package com.elrorio.inet.ftp2;

/**
 * A failed FTP command or transfer; the message is the server's reply or the cause's text.
 */
public class FtpException extends Exception {

    public FtpException(String message) {
        super(message);
    }

    /**
     * Keeps the cause, so the socket or parse error underneath stays reachable.
     */
    public FtpException(String message, Throwable cause) {
        super(message, cause);
    }
}
