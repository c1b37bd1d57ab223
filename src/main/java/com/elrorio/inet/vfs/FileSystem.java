package com.elrorio.inet.vfs;

import com.elrorio.util.FileInfo;

import java.io.IOException;

/**
 * Abstraction of a filesystem tree providing access to <code>VirtualFile</code> objects.
 * @see VirtualFile
 */
public interface FileSystem {

    /**
     * Provides an array of <code>VirtualFile</code> objects representing the filesystem roots.
     * @return roots
     */
    VirtualFile[] listRoots();

    /**
     * Retrieves a virtual file associated with this <code>FileSystem</code>
     * @param path path
     * @return virtual file
     * @throws PathNotFoundException if the file cannot be retrieved
     */
    VirtualFile getFile(String path) throws PathNotFoundException;

    /**
     * Retrieves the working directory of this filesystem
     * @return current directory
     */
    VirtualFile getRoot();

    /**
     * Sets the working directory of this <code>FileSystem</code>
     * @param dir directory
     */
    void setRoot(VirtualFile dir);

    /**
     * Provides a list of <code>FileInfo</code> objects describing the children of the specified file
     * @param file file
     * @return array of file info objects
     * @throws IOException if the listing fails
     */
    FileInfo[] listFiles(VirtualFile file) throws IOException;

}
