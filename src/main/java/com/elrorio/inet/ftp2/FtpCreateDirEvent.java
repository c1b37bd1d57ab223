/*
 * Reports a remote directory that was made by its name and a directory string, both stored as
 * passed and final once the event is built.
 */
package com.elrorio.inet.ftp2;

import java.util.EventObject;

/**
 * A remote directory was made.
 */
public class FtpCreateDirEvent extends EventObject {

    private final String name;
    private final String directory;

    public FtpCreateDirEvent(Object source, String name, String directory) {
        super(source);
        this.name = name;
        this.directory = directory;
    }

    public String getName() {
        return name;
    }

    public String getDirectory() {
        return directory;
    }
}
