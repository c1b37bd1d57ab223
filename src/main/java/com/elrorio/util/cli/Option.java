package com.elrorio.util.cli;

import com.elrorio.util.ListIterator;

/**
 * An option of a command line. Options order by their positions.
 */
public interface Option extends Comparable {

    /** The position of a positioned option; Integer.MAX_VALUE for a free one. */
    int getPosition();

    /**
     * Finds the option among the arguments and marks the arguments it takes.
     * @return the option's value; null when it is absent
     */
    String parse(ListIterator arguments);
}
