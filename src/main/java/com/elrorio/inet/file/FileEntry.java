package com.elrorio.inet.file;

/**
 * A named entry of a remote file system: a file or a directory.
 */
public interface FileEntry {

    /** The entry's path on the server. */
    String getPath();
}
