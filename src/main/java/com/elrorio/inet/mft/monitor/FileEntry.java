package com.elrorio.inet.mft.monitor;

import java.io.File;

/**
 * A file as a directory scan saw it: two entries are equal while the file is unchanged.
 */
final class FileEntry {

    private final String path;
    private final long lastModified;
    private final long length;

    /**
     * Reads the file's state once; later changes show only in a new entry.
     */
    FileEntry(File file) {
        path = file.getAbsolutePath();
        lastModified = file.lastModified();
        // Directories count as length zero, so only their modification time can differ.
        length = file.isFile() ? file.length() : 0L;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FileEntry)) {
            return false;
        }
        FileEntry other = (FileEntry) o;
        return path.equals(other.path) && lastModified == other.lastModified && length == other.length;
    }

    /**
     * Hashes by path alone, so an entry and its changed version share a bucket; equals still tells
     * them apart.
     */
    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
