package com.elrorio.inet.vfs;

/**
 * Creates virtual files from descriptors it supports.
 * @see VirtualFile
 * @see VirtualFileDescriptor
 * @see VirtualFileException
 */
public interface VirtualFileFactory {

    /**
     * Determines whether this factory can handle the specified descriptor.
     * @param descriptor descriptor
     * @return true if the descriptor will be supported
     */
    boolean accepts(VirtualFileDescriptor descriptor);

    /**
     * Converts the specified virtual file descriptor into a virtual file.
     * @param descriptor descriptor
     * @return virtual file
     * @throws VirtualFileException if the file cannot be created
     */
    VirtualFile create(VirtualFileDescriptor descriptor) throws VirtualFileException;

}
