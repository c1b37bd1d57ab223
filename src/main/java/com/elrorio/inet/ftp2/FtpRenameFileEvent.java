/*
 * Holds one rename done on the server: the old name, the new name and the directory they are in,
 * all fixed by the constructor and only read afterwards.
 */
package com.elrorio.inet.ftp2;

import java.util.EventObject;

/**
 * A remote file was renamed.
 */
public class FtpRenameFileEvent extends EventObject {

    private final String oldName;
    private final String newName;
    private final String directory;

    public FtpRenameFileEvent(Object source, String oldName, String newName, String directory) {
        super(source);
        this.oldName = oldName;
        this.newName = newName;
        this.directory = directory;
    }

    public String getOldName() {
        return oldName;
    }

    public String getNewName() {
        return newName;
    }

    public String getDirectory() {
        return directory;
    }
}
