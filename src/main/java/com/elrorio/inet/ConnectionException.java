package com.elrorio.inet;

import com.elrorio.util.event.PermissionException;

/**
 * Refusal of a client's connection.
 */
public class ConnectionException extends PermissionException
{
    public ConnectionException()
    {
    }

    public ConnectionException(String message)
    {
        super(message);
    }
}
