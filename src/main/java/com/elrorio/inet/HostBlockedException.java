package com.elrorio.inet;

/**
 * Refusal of a connection because too many connections are open.
 */
public class HostBlockedException extends ConnectionException
{
    /**
     * Carries no message; the other constructor passes one on.
     */
    public HostBlockedException()
    {
    }

    public HostBlockedException(String message)
    {
        super(message);
    }
}
