package com.elrorio.inet.vfs;

import com.elrorio.util.event.PermissionException;

/**
 * Denial of a file system request: data size limit exceeded exception.
 */
public class DataSizeLimitExceededException extends PermissionException {

    /**
     * No message: the exception's type alone names the denial.
     */
    public DataSizeLimitExceededException() {
        super();
    }
}
