package com.elrorio.inet.vfs;

import com.elrorio.util.event.PermissionException;

/**
 * Denial of a file system request: file read denial.
 */
public class FileReadDenial extends PermissionException {

    /**
     * No message: the exception's type alone names the denial.
     */
    public FileReadDenial() {
        super();
    }
}
