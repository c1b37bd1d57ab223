package com.elrorio.inet.mft.management.descriptors;

/**
 * Idle time after which the web client logs its user out, and the time that the user is
 * given to cancel the logout, both in milliseconds. A bean, carried as XML in the
 * HTTP configuration.
 */
public class AutoLogoutTimeout {

    private long value;
    private long cancelTimeout;

    public AutoLogoutTimeout(long value, long cancelTimeout) {
        // Neither value is range-checked, so zero or negative times are stored as given.
        setValue(value);
        setCancelTimeout(cancelTimeout);
    }

    /**
     * This is the no-argument bean constructor. Both times start at 0 until the setters are
     * called.
     */
    public AutoLogoutTimeout() {
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }

    public long getCancelTimeout() {
        return cancelTimeout;
    }

    public void setCancelTimeout(long cancelTimeout) {
        this.cancelTimeout = cancelTimeout;
    }
}
