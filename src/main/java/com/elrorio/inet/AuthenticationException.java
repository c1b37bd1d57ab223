package com.elrorio.inet;

/**
 * Refusal of a sign-in by an authentication service.
 */
public class AuthenticationException extends CommandException
{
    /**
     * Refusal without a message.
     */
    public AuthenticationException()
    {
    }

    /**
     * Refusal that carries a reason for the log or the peer.
     */
    public AuthenticationException(String message)
    {
        super(message);
    }
}
