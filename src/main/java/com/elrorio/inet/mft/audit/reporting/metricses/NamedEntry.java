package com.elrorio.inet.mft.audit.reporting.metricses;

/**
 * A count kept under a name (a user, a host, a file) by a metrics of many entries.
 */
public class NamedEntry {

    private String name;
    private long value;

    /**
     * For filling by setters; the name stays null and the value 0 until they are set.
     */
    public NamedEntry() {
    }

    public NamedEntry(String name, long value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }

    /**
     * Adds one occurrence under the name.
     */
    public void increment() {
        value++;
    }
}
