package com.elrorio.inet.vfs;

import com.elrorio.util.event.PermissionException;

/**
 * Denial of a file system request: file write denial.
 */
public class FileWriteDenial extends PermissionException {

    /**
     * No message: the exception's type alone names the denial.
     */
    public FileWriteDenial() {
        super();
    }
}
