package com.elrorio.inet;

/**
 * Thrown when the user may not change the account's password.
 */
public class ChangeDeniedException extends CallbackException
{
    public ChangeDeniedException()
    {
    }

    public ChangeDeniedException(String message)
    {
        super(message);
    }
}
