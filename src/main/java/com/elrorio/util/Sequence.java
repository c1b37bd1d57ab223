package com.elrorio.util;

import java.io.Serializable;

/**
 * A sequence of numbers from a first to a last value, that starts again
 * from the first after the last.
 */
public final class Sequence implements Serializable {

    private final long first;
    private final long last;
    private long next;

    public Sequence(long first, long last) {
        Assert.isTrue(first <= last, "first > last");
        this.first = first;
        this.last = last;
        this.next = first;
    }

    /**
     * Synchronized so two threads never get the same value within one round.
     */
    public synchronized long nextValue() {
        long value = next;
        // Sequence(1, 3) gives 1, 2, 3, 1, ...; comparing with last before adding keeps a last of
        // Long.MAX_VALUE from overflowing.
        next = value == last ? first : value + 1;
        return value;
    }
}
