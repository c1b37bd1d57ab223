package com.elrorio.inet.mft.transport.web.tokens;

/**
 * The automatic logout that the pages of a session run: the idle time before the logout warning
 * and the time the user has to cancel it.
 */
public class AutoLogoutToken implements Token {
    /**
     * Idle time before the logout warning, in whatever unit the caller passes.
     */
    private final long timeout;
    /**
     * Time the user has to cancel the logout once warned.
     */
    private final long cancelTimeout;

    public AutoLogoutToken(long timeout, long cancelTimeout) {
        this.timeout = timeout;
        this.cancelTimeout = cancelTimeout;
    }

    public long getTimeout() {
        return timeout;
    }

    public long getCancelTimeout() {
        return cancelTimeout;
    }
}
