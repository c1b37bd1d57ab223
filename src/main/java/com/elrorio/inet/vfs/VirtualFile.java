package com.elrorio.inet.vfs;

import com.elrorio.inet.FileInfoFilter;
import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Abstracts the notion of a file.
 * Implementations of this class allow the abstraction of different underlying file providers.
 * @see LocalVirtualFile
 * @see VirtualFileFactory
 * @see FileSystem
 */
public abstract class VirtualFile {

    protected final String internalPath;

    protected final AccessPermissions accessPermissions;
    protected final boolean secured;
    protected final boolean denied;

    /**
     * Creates a virtual file from the specified descriptor
     * @param descriptor descriptor
     * @see VirtualFileDescriptor
     * @see AccessPermissions
     */
    protected VirtualFile(VirtualFileDescriptor descriptor) {
        internalPath = PathUtils.resolve(PathUtils.empty(), descriptor.getPath());
        Assert.notNull(descriptor.getAccessPermissions());
        accessPermissions = descriptor.getAccessPermissions();
        secured = descriptor.isSecured();
        denied = descriptor.isDenied();
    }

    /**
     * Provides the "virtual" or external name of this file.
     * @return virtual path
     */
    public String getPath() {
        return PathUtils.baseName(internalPath);
    }

    /**
     * Provides the internal name for this file.
     * @return internal path
     * @see PathUtils
     */
    public String getInternalPath() {
        return internalPath;
    }

    /**
     * Provides a copy of the access permissions associated with this file
     * @return access permissions
     * @see AccessPermissions
     */
    public AccessPermissions getAccessPermissions() {
        return new AccessPermissions(accessPermissions);
    }

    /**
     * Determines if this file has extra security enabled
     * @return true if this file is secured
     */
    public boolean isSecured() {
        return secured;
    }

    /**
     * Determines if this file has denial enabled
     * @return true if this file is denied
     */
    public boolean isDenied() {
        return denied;
    }

    /**
     * Factory method for creating underlying file objects.
     * @param path path
     * @return file
     */
    public abstract VirtualFile createSuccessor(String path);

    /**
     * Determines if the receiving file is a directory
     * @return true if the file is a directory
     */
    public abstract boolean isDirectory();

    /**
     * Returns if the file exists
     * @return true if this file exists
     */
    public abstract boolean exists();

    /**
     * Retrieves the length of this file
     * @return length
     */
    public abstract long getLength();

    /**
     * Retrieves the last modification time associated with this file
     * @return timestamp
     */
    public abstract long getModificationTime();

    /**
     * Sets the last modification time associated with this file
     * @param modified timestamp
     * @throws IOException if the update was not performed
     */
    public abstract void setModificationTime(long modified) throws IOException;

    /**
     * Creates a unique temporary file based on the specified prefix
     * @param prefix prefix
     * @return temporary virtual file
     * @throws IOException if the file couldn't be created
     */
    public abstract VirtualFile createUniqueFile(String prefix) throws IOException;

    /**
     * Deletes this file
     * @param drill whether directories are deleted recursively
     * @throws IOException if the file cannot be deleted
     */
    public abstract void delete(boolean drill) throws IOException;

    /**
     * Creates a directory at this location
     * @throws IOException if the directory cannot be created
     */
    public abstract void createDirectory() throws IOException;

    /**
     * Renames this file to the specified target.
     * @param target target name
     * @throws IOException if rename is unsuccessful
     */
    public abstract void rename(VirtualFile target) throws IOException;

    /**
     * Returns a list of <code>FileInfo</code> objects describing the files or directories in the receiving file.
     * @return file info array
     * @throws IOException if the directory listing fails
     */
    public abstract FileInfo[] list() throws IOException;

    /**
     * Retrieves an InputStream for this file starting at the specified offset.
     * @param offset offset
     * @return input stream
     * @throws IOException if the input stream cannot be opened
     */
    public abstract InputStream getInputStream(long offset) throws IOException;

    /**
     * Retrieves an output stream for this file starting at the specified offset.
     * @param resume offset
     * @return output stream
     * @throws IOException if the output stream cannot be opened
     */
    public abstract OutputStream getOutputStream(long resume) throws IOException;

    /**
     * Retrieves the <code>FileInfo</code> object representing this <code>VirtualFile</code>
     * @return file info
     * @see FileInfo
     */
    public abstract FileInfo asFileInfo();

    /**
     * Determines whether the specified file is the receiving file or lies beneath it.
     * @param file alleged child
     * @return true if the specified file is the receiving file or a descendant of it
     */
    public boolean containsFile(VirtualFile file) {
        return (internalPath.equals(file.internalPath) ||
            (file.internalPath.startsWith(internalPath + PathUtils.separator())));
    }

    /**
     * Determines whether the specified path is the receiving file or lies beneath it.
     * @param path path to check
     * @return true if the specified path is the receiving file or a descendant of it
     */
    public boolean containsPath(String path) {
        String resolvedPath = PathUtils.resolve(PathUtils.empty(), path);
        return (internalPath.equals(resolvedPath) ||
            (resolvedPath.startsWith(internalPath + PathUtils.separator())));
    }

    /**
     * Compares whether this file corresponds to the specified file
     * @param file target file
     * @return true if the two files point to the same location
     */
    public boolean isSamePath(VirtualFile file) {
        return internalPath.equals(file.internalPath);
    }

    /**
     * Retrieves the length of this file, for callers that handle a failing file system
     * @return length
     * @throws IOException if the length cannot be retrieved
     */
    public long length() throws IOException {
        return getLength();
    }

    /**
     * Provides the last part of this file's path.
     * @return name
     */
    public String getName() {
        return PathUtils.baseName(internalPath);
    }

    /**
     * Provides the directory this file lies in.
     * @return parent directory
     */
    public VirtualFile getParent() {
        return createSuccessor(PathUtils.parentOf(internalPath));
    }

    /**
     * Provides the files and directories in the receiving directory.
     * @return files
     * @throws IOException if the directory listing fails
     */
    public VirtualFile[] listFiles() throws IOException {
        return list((FileInfoFilter) null);
    }

    /**
     * Provides the files and directories in the receiving directory that the filter keeps.
     * @param filter filter of the listing, or null for all of it
     * @return files
     * @throws IOException if the directory listing fails
     */
    public VirtualFile[] list(FileInfoFilter filter) throws IOException {
        FileInfo[] infos = list();
        if (filter != null) {
            infos = filter.filter(infos);
        }
        VirtualFile[] files = new VirtualFile[infos.length];
        for (int i = 0; i < infos.length; i++) {
            files[i] = createSuccessor(infos[i].getName());
        }
        return files;
    }

    /**
     * Provides a string representation of this virtual file.
     * @return internal path
     */
    @Override
    public String toString() {
        return internalPath;
    }

}
