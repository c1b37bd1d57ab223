/*
 * Base for metrics that keep one long counter: reset sets it to zero and toString shows the name,
 * while subclasses supply getName, update and clone.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Metrics;

/**
 * A metrics that counts a single value.
 */
public abstract class AbstractMetrics implements Metrics {

    public static boolean breakOnFirst;

    protected long value;

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }

    public void reset() {
        value = 0L;
    }

    /**
     * Redeclared abstract so that each subclass must return its own copy.
     */
    @Override
    public abstract Object clone();

    @Override
    public String toString() {
        return getName();
    }
}
