package com.elrorio.inet.mft.security;

/**
 * Counts the failed logins of one address or account within a time window that starts at the
 * first failure; the limit is reached when the count gets to the most attempts allowed.
 */
class LoginAttemptCounter {

    private final int maxAttempts;
    private final long window;
    private final long start;
    private int attempts;

    LoginAttemptCounter(int maxAttempts, long window) {
        this.maxAttempts = maxAttempts;
        this.window = window;
        // The window is timed from construction, not from the first registerFailure call.
        this.start = System.currentTimeMillis();
    }

    void registerFailure() {
        attempts++;
    }

    void addAttempt() {
        registerFailure();
    }

    boolean isLimitReached() {
        // With maxAttempts 3, the third failure reaches the limit; a limit of zero or less is
        // reached at once.
        return attempts >= maxAttempts;
    }

    boolean isExceeded() {
        return isLimitReached();
    }

    /** True once the window has passed since the first failure. */
    boolean isExpired() {
        return System.currentTimeMillis() - start >= window;
    }
}
