package com.elrorio.inet;

/**
 * Refusal of a sign-in because the account has reached its limit of sessions.
 */
public class SessionLimitResponse extends LoginRejectedResponse
{
    public SessionLimitResponse()
    {
    }

    /**
     * Keeps the message of the refusal. The no-argument form leaves the message to the superclass.
     */
    public SessionLimitResponse(String message)
    {
        super(message);
    }
}
