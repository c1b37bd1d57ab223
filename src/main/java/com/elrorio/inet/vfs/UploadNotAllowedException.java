package com.elrorio.inet.vfs;

import com.elrorio.util.event.PermissionException;

/**
 * Denial of a file system request: upload not allowed exception.
 */
public class UploadNotAllowedException extends PermissionException {

    /**
     * No message: the exception's type alone names the denial.
     */
    public UploadNotAllowedException() {
        super();
    }
}
