package com.elrorio.inet;

/**
 * Thrown when a user's account change (e.g. a new password) is refused or fails.
 */
public class CallbackException extends Exception
{
    /**
     * Refusal or failure without a message.
     */
    public CallbackException()
    {
    }

    public CallbackException(String message)
    {
        super(message);
    }
}
