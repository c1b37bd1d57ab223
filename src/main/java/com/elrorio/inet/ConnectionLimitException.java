package com.elrorio.inet;

/**
 * Refusal of a connection because the licence allows no more connections.
 */
public class ConnectionLimitException extends HostBlockedException
{
    /**
     * A HostBlockedException, so handlers of blocked hosts catch it too.
     */
    public ConnectionLimitException()
    {
    }

    public ConnectionLimitException(String message)
    {
        super(message);
    }
}
