package com.elrorio.inet;

import com.elrorio.util.event.PermissionException;

/**
 * Refusal of a request that the session may not make.
 */
public class AccessDeniedException extends PermissionException
{
    /**
     * Refusal without a message, for when there is no detail.
     */
    public AccessDeniedException()
    {
    }

    public AccessDeniedException(String message)
    {
        super(message);
    }
}
