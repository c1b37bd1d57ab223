package com.elrorio.inet.vfs;

import com.elrorio.util.event.PermissionException;

/**
 * Denial of a file system request: offset write quota exceeded exception.
 */
public class OffsetWriteQuotaExceededException extends PermissionException {

    /**
     * No message: the exception's type alone names the denial.
     */
    public OffsetWriteQuotaExceededException() {
        super();
    }
}
