package com.elrorio.inet;

/**
 * Refusal of a client's connection.
 */
public class ConnectionException extends PermissionDeniedException
{
    /**
     * A PermissionDeniedException, so handlers of that type catch it too.
     */
    public ConnectionException()
    {
    }

    public ConnectionException(String message)
    {
        super(message);
    }
}
