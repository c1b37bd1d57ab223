package com.elrorio.inet.vfs;

import com.elrorio.util.event.PermissionException;

/**
 * Denial of a file system request: active transfer limit exceeded exception.
 */
public class ActiveTransferLimitExceededException extends PermissionException {

    /**
     * No message: the exception's type alone names the denial.
     */
    public ActiveTransferLimitExceededException() {
        super();
    }
}
