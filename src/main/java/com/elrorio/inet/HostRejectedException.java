package com.elrorio.inet;

/**
 * Refusal of a connection because of the host it comes from.
 */
public class HostRejectedException extends ConnectionException
{
    /**
     * Carries no message; the other constructor passes one on.
     */
    public HostRejectedException()
    {
    }

    public HostRejectedException(String message)
    {
        super(message);
    }
}
