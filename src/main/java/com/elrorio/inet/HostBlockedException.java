package com.elrorio.inet;

import com.elrorio.util.event.PermissionException;

/**
 * Refusal of a connection because too many connections are open.
 */
public class HostBlockedException extends PermissionException
{
    public HostBlockedException()
    {
    }

    public HostBlockedException(String message)
    {
        super(message);
    }
}
