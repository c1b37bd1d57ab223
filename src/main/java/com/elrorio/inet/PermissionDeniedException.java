package com.elrorio.inet;

import com.elrorio.util.event.PermissionException;

/**
 * Refusal of a client's connection or request by a permission check.
 */
public class PermissionDeniedException extends PermissionException
{
    /**
     * Handlers of PermissionException catch this as well.
     */
    public PermissionDeniedException()
    {
    }

    public PermissionDeniedException(String message)
    {
        super(message);
    }
}
