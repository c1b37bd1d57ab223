package com.elrorio.inet.vfs;

import com.elrorio.util.event.PermissionException;

/**
 * Denial of a file system request: position denial.
 */
public class PositionDenial extends PermissionException {

    /**
     * No message: the exception's type alone names the denial.
     */
    public PositionDenial() {
        super();
    }
}
