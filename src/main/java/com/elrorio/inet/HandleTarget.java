package com.elrorio.inet;

/**
 * Party that waits for the response to one request, known by the request's id.
 */
public interface HandleTarget
{
    /**
     * Matched against the request id of a reply.
     */
    long getId();
}
