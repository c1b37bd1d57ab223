package com.elrorio.inet.vfs;

import com.elrorio.util.event.PermissionException;

/**
 * Denial of a file system request: request limit exceeded exception.
 */
public class RequestLimitExceededException extends PermissionException {

    /**
     * No message: the exception's type alone names the denial.
     */
    public RequestLimitExceededException() {
        super();
    }
}
