package com.elrorio.inet;

/**
 * Refusal of a connection because the connection limit is reached.
 */
public class ConnectionLimitExceededException extends HostBlockedException
{
    /**
     * A HostBlockedException, so handlers of blocked hosts catch it too.
     */
    public ConnectionLimitExceededException()
    {
    }

    public ConnectionLimitExceededException(String message)
    {
        super(message);
    }
}
