package com.elrorio.inet;

/**
 * Refusal of a sign-in because the user name or the password is wrong.
 */
public class InvalidCredentialsResponse extends CommandException
{
    /**
     * Carries no message; the other constructor sets one.
     */
    public InvalidCredentialsResponse()
    {
    }

    public InvalidCredentialsResponse(String message)
    {
        super(message);
    }
}
