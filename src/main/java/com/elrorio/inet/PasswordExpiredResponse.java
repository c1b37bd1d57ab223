package com.elrorio.inet;

/**
 * Refusal of a sign-in whose password has expired.
 */
public class PasswordExpiredResponse extends LoginRejectedResponse
{
    /**
     * A LoginRejectedResponse, so code that handles rejected logins also handles expiry.
     */
    public PasswordExpiredResponse()
    {
    }

    public PasswordExpiredResponse(String message)
    {
        super(message);
    }
}
