package com.elrorio.inet.vfs;

import com.elrorio.util.event.PermissionException;

/**
 * Denial of a file system request: download not allowed exception.
 */
public class DownloadNotAllowedException extends PermissionException {

    /**
     * No message: the exception's type alone names the denial.
     */
    public DownloadNotAllowedException() {
        super();
    }
}
