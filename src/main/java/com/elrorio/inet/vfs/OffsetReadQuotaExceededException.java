package com.elrorio.inet.vfs;

import com.elrorio.util.event.PermissionException;

/**
 * Denial of a file system request: offset read quota exceeded exception.
 */
public class OffsetReadQuotaExceededException extends PermissionException {

    /**
     * No message: the exception's type alone names the denial.
     */
    public OffsetReadQuotaExceededException() {
        super();
    }
}
