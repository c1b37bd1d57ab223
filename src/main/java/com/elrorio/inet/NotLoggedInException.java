package com.elrorio.inet;

/**
 * Refusal of a request that needs a logged-in account on a session that has none.
 */
public class NotLoggedInException extends Exception
{
    /**
     * Carries no message or cause; the type alone signals the refusal.
     */
    public NotLoggedInException()
    {
    }
}
