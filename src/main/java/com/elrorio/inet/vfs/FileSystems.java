package com.elrorio.inet.vfs;

import java.io.File;

/**
 * The local files of a file transfer client: {@link LocalVirtualFile}s that grant every access
 * and whose path is the file's path on this machine.
 */
public final class FileSystems {

    private FileSystems() {
    }

    /**
     * @return the local file system
     */
    public static FileSystems local() {
        // A fresh instance on each call; it holds no state.
        return new FileSystems();
    }

    /**
     * @param path a path on this machine
     * @return the file
     */
    public VirtualFile getFile(String path) {
        // A relative path resolves against the process's working directory.
        return new LocalFile(new File(path).getAbsolutePath());
    }

    /**
     * @param dir a directory of this file system
     * @param name a path relative to it
     * @return the file
     */
    public VirtualFile getFile(VirtualFile dir, String name) {
        return dir.createSuccessor(name);
    }

    private static final class LocalFile extends LocalVirtualFile {

        LocalFile(String realPath) {
            // The virtual path uses the file system's separator; the real path keeps the
            // platform's.
            super(new VirtualLocalFileDescriptor(realPath.replace(File.separatorChar, PathUtils.separatorChar()),
                    new AccessPermissions(), realPath, false));
        }

        @Override
        public String getPath() {
            // Reports the real path, so callers see the file's path on this machine.
            return getRealPath();
        }

        @Override
        public VirtualFile createSuccessor(String path) {
            VirtualFile next = super.createSuccessor(path);
            // Re-wrapped so that successors report real paths too; an unchanged successor returns
            // this.
            return next == this ? this : new LocalFile(((LocalVirtualFile) next).getRealPath());
        }
    }
}
