package com.elrorio.inet.vfs;

import com.elrorio.util.event.PermissionException;

/**
 * Denial of a file system request: write quota exceeded exception.
 */
public class WriteQuotaExceededException extends PermissionException {

    /**
     * No message: the exception's type alone names the denial.
     */
    public WriteQuotaExceededException() {
        super();
    }
}
