package com.elrorio.inet;

/**
 * Thrown when a sign-in can't be completed: no authentication service accepted it, or one failed.
 */
public class CommandException extends Exception
{
    public CommandException()
    {
    }

    public CommandException(String message)
    {
        super(message);
    }

    /**
     * Keeps the failure of the authentication service as the cause.
     */
    public CommandException(Throwable cause)
    {
        super(cause);
    }
}
