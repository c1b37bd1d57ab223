package com.elrorio.inet;

import com.elrorio.util.event.PermissionException;

/**
 * Refusal of a connection because of the host it comes from.
 */
public class HostRejectedException extends PermissionException
{
    public HostRejectedException()
    {
    }

    public HostRejectedException(String message)
    {
        super(message);
    }
}
