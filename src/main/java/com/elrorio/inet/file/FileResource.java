package com.elrorio.inet.file;

import java.io.IOException;

/**
 * A file of a remote file system that a client can open.
 */
public interface FileResource {

    /**
     * Opens the file.
     * @param mask the access asked for
     * @param options how to open it
     * @return the handle of the open file
     * @throws IOException if the server refuses or the connection fails
     */
    FileHandle open(AccessMask mask, OpenOptions options) throws IOException;
}
