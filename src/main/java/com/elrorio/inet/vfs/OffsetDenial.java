package com.elrorio.inet.vfs;

import com.elrorio.util.event.PermissionException;

/**
 * Denial of a file system request: offset denial.
 */
public class OffsetDenial extends PermissionException {

    /**
     * No message: the exception's type alone names the denial.
     */
    public OffsetDenial() {
        super();
    }
}
