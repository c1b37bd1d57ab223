package com.elrorio.inet;

/**
 * Refusal of a sign-in because the account may not be used (disabled, suspended, archived, or against an account policy).
 */
public class UnavailableResponse extends CommandException
{
    public UnavailableResponse()
    {
    }

    public UnavailableResponse(String message)
    {
        super(message);
    }
}
