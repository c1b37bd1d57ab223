package com.elrorio.inet;

/**
 * A party registered for the response to one request (a {@link HandleTarget}),
 * found again by a {@link ResponseFuture}; it carries the value of the response.
 */
public interface ResponseRecord extends HandleTarget {

    /**
     * Returns the value of the response.
     * @return the value
     */
    long getValue();
}
