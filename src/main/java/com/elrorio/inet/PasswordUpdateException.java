package com.elrorio.inet;

/**
 * Failure of a password change: the password could not be changed.
 */
public class PasswordUpdateException extends CallbackException
{
    /**
     * Base of the password-change failures, and a CallbackException for callers that catch those.
     */
    public PasswordUpdateException()
    {
    }

    public PasswordUpdateException(String message)
    {
        super(message);
    }
}
