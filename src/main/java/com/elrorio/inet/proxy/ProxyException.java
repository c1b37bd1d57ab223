package com.elrorio.inet.proxy;

/**
 * The proxy refused or failed to open a tunnel.
 */
public class ProxyException extends Exception {

    public ProxyException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause, so its stack trace is not lost.
     */
    public ProxyException(String message, Throwable cause) {
        super(message, cause);
    }
}
