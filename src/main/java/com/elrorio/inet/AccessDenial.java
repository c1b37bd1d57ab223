package com.elrorio.inet;

/**
 * Refusal of a connection by the address access rules.
 */
public class AccessDenial extends HostRejectedException
{
    /**
     * Refusal without a message, for when there is no detail.
     */
    public AccessDenial()
    {
    }

    public AccessDenial(String message)
    {
        super(message);
    }
}
