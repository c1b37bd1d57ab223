package com.elrorio.inet.vfs;

import com.elrorio.util.event.PermissionException;

/**
 * Denial of a file system request: read quota exceeded exception.
 */
public class ReadQuotaExceededException extends PermissionException {

    /**
     * No message: the exception's type alone names the denial.
     */
    public ReadQuotaExceededException() {
        super();
    }
}
