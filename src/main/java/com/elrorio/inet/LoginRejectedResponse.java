package com.elrorio.inet;

/**
 * Refusal of a sign-in whose credentials are right but whose account may not sign in now.
 */
public class LoginRejectedResponse extends CommandException
{
    /**
     * Carries no message; the other constructor sets one.
     */
    public LoginRejectedResponse()
    {
    }

    public LoginRejectedResponse(String message)
    {
        super(message);
    }
}
