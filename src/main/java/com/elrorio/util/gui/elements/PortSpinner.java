/*
 * Restricts an integer spinner to port numbers, by default 1 through 65535, with a field five
 * columns wide.
 */
package com.elrorio.util.gui.elements;

/**
 * A spinner of a port number.
 */
public class PortSpinner extends IntegerSpinner {

    private static final long MIN_PORT = 1;

    private static final long MAX_PORT = 65535;

    /**
     * Five columns are enough for the widest value in the default range, 65535.
     */
    private static final int COLUMNS = 5;

    public PortSpinner() {
        this(MIN_PORT, MAX_PORT);
    }

    public PortSpinner(long min, long max) {
        super(min, max);
        setColumns(COLUMNS);
    }

    public PortSpinner(long min, long max, long init) {
        super(min, max, 1, init);
        setColumns(COLUMNS);
    }
}
