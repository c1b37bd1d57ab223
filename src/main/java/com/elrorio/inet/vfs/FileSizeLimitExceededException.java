package com.elrorio.inet.vfs;

import com.elrorio.util.event.PermissionException;

/**
 * Denial of a file system request: file size limit exceeded exception.
 */
public class FileSizeLimitExceededException extends PermissionException {

    /**
     * No message: the exception's type alone names the denial.
     */
    public FileSizeLimitExceededException() {
        super();
    }
}
