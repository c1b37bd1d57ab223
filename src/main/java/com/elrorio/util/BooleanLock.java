package com.elrorio.util;

/**
 * A boolean value that threads can wait on.
 */
public final class BooleanLock {

    private boolean value;

    public BooleanLock(boolean value) {
        this.value = value;
    }

    public synchronized void setValue(boolean value) {
        // Waiters are woken only on a real change; setting the same value wakes nobody.
        if (this.value != value) {
            this.value = value;
            notifyAll();
        }
    }

    /** Sets the value; returns the value it had before. */
    public synchronized boolean testAndSet(boolean value) {
        boolean old = this.value;
        // Runs in the same monitor, so no other thread can change the value between the read and
        // the set.
        setValue(value);
        return old;
    }

    public synchronized boolean isTrue() {
        return value;
    }

    public synchronized boolean isFalse() {
        return !value;
    }

    /** Waits until the value is true. */
    public synchronized void waitUntilTrue() {
        waitUntil(true, 0);
    }

    /** Waits at most timeout milliseconds (0: no limit) until the value is true; returns the value. */
    public synchronized boolean waitUntilTrue(long timeout) {
        return waitUntil(true, timeout);
    }

    /** Waits until the value is false. */
    public synchronized void waitUntilFalse() {
        waitUntil(false, 0);
    }

    /** Waits at most timeout milliseconds (0: no limit) until the value is false; returns whether it is false. */
    public synchronized boolean waitUntilFalse(long timeout) {
        // Negated because waitUntil returns the value itself, which is false when the wait
        // succeeded.
        return !waitUntil(false, timeout);
    }

    private boolean waitUntil(boolean wanted, long timeout) {
        // With timeout 0 or less the end time is never used.
        long end = System.currentTimeMillis() + timeout;
        try {
            while (value != wanted) {
                // A negative timeout also waits without limit.
                if (timeout <= 0) {
                    wait();
                } else {
                    // The time left is recomputed after each wakeup, since wait can return before
                    // the value changes.
                    long left = end - System.currentTimeMillis();
                    if (left <= 0) {
                        break;
                    }
                    wait(left);
                }
            }
        } catch (InterruptedException e) {
            // The interrupt flag is restored and the current value returned, so an interrupt ends
            // the wait early.
            Thread.currentThread().interrupt();
        }
        return value;
    }
}
