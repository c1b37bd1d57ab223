package com.elrorio.inet.ftp2;

/**
 * The control connection of an FTP session failed.
 */
public class FtpIOException extends FtpException {

    /**
     * A subclass, so catching FtpException also catches control connection failures.
     */
    public FtpIOException(String message) {
        super(message);
    }

    public FtpIOException(String message, Throwable cause) {
        super(message, cause);
    }
}
