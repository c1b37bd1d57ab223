/*
 * Carries the new remote working directory, fixed once at construction beside the source that
 * EventObject holds.
 */
package com.elrorio.inet.ftp2;

import java.util.EventObject;

/**
 * The remote working directory changed.
 */
public class FtpChangeDirEvent extends EventObject {

    private final String directory;

    public FtpChangeDirEvent(Object source, String directory) {
        // A null source makes EventObject throw IllegalArgumentException.
        super(source);
        this.directory = directory;
    }

    public String getDirectory() {
        return directory;
    }
}
