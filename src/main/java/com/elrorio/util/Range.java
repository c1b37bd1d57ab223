package com.elrorio.util;

import java.io.Serializable;

/**
 * A range of values: from its start (included) to its end (excluded).
 */
public class Range implements Serializable {

    private final Comparable start;
    private final Comparable end;

    public Range(Comparable start, Comparable end) {
        Assert.notNull(start);
        Assert.notNull(end);
        // Start equal to end is allowed; that range includes nothing.
        Assert.isTrue(start.compareTo(end) <= 0, "start after end");
        this.start = start;
        this.end = end;
    }

    /** Whether the value lies in the range. */
    public boolean includes(Comparable value) {
        // [1, 5) includes 1 and 4 but not 5; a value of another type makes compareTo throw
        // ClassCastException.
        return start.compareTo(value) <= 0 && end.compareTo(value) > 0;
    }

    public String toString() {
        return "[" + start + ", " + end + ")";
    }
}
