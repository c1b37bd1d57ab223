/*
 * Maps a virtual path onto a java.io.File on the local disk and implements the VirtualFile
 * operations through it. The descriptor's real path fixes the File at construction.
 * createSuccessor and createUniqueFile derive new files by extending internalPath and the real
 * File in step, each given a new AccessPermissions built from this file's own. Changing operations
 * check the inherited AccessPermissions before touching the disk and throw SecurityException or
 * IOException when refused, and list filters children by the listing permissions.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.FileInfo;
import com.elrorio.util.FileTools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents a file within the local file system.
 * @see VirtualFile
 * @see VirtualLocalFileDescriptor
 */
public class LocalVirtualFile extends VirtualFile {

    private final File file;

    public LocalVirtualFile(VirtualLocalFileDescriptor descriptor) {
        super(descriptor);
        file = new File(descriptor.getRealPath());
    }

    /**
     * Obtains the real path of this file
     * @return real path
     */
    public String getRealPath() {
        return file.getAbsolutePath();
    }

    @Override
    public VirtualFile createSuccessor(String path) {
        String absolutePath = PathUtils.resolve(internalPath, path);
        // A path that resolves back to this file returns this instance instead of building a new
        // one.
        if (internalPath.equals(absolutePath)) {
            return this;
        } else {
            // The remainder after internalPath is the relative part: if internalPath is X and the
            // resolved path is X, a separator and a/b, then base is the separator and a/b,
            // rewritten with the platform separator and appended under the real directory.
            String base = absolutePath.substring(internalPath.length());
            String realPath = new File(file, base.replace(PathUtils.separatorChar(), File.separatorChar)).getAbsolutePath();
            VirtualLocalFileDescriptor descriptor = new VirtualLocalFileDescriptor();
            descriptor.setPath(absolutePath);
            descriptor.setAccessPermissions(new AccessPermissions(accessPermissions));
            descriptor.setRealPath(realPath);
            // The secured and denied flags pass from this file to its successor, whereas
            // createUniqueFile does not set them on its descriptor.
            descriptor.setSecured(secured);
            descriptor.setDenied(denied);
            return new LocalVirtualFile(descriptor);
        }
    }

    @Override
    public boolean isDirectory() {
        return file.isDirectory();
    }

    @Override
    public boolean exists() {
        return file.exists();
    }

    @Override
    public long getLength() {
        return file.length();
    }

    @Override
    public long getModificationTime() {
        return file.lastModified();
    }

    @Override
    public void setModificationTime(long effectiveTime) throws IOException {
        // File.setLastModified reports failure by returning false rather than throwing, so the
        // result is turned into an IOException here.
        if (!file.setLastModified(effectiveTime)) {
            throw new IOException(strings[2]);
        }
    }

    @Override
    public VirtualFile createUniqueFile(String localPath) throws IOException {
        String _localPath = localPath;
        // File.createTempFile rejects prefixes shorter than three characters with
        // IllegalArgumentException, so short prefixes get tempPrefix appended first.
        if (localPath.length() < 3) {
            _localPath += tempPrefix;
        }
        // The temporary file is created inside this file's real directory with an empty suffix, so
        // its virtual path is this path, a separator and the generated name.
        File temporaryFile = File.createTempFile(_localPath, "", file);
        String yonder = internalPath + PathUtils.separator() + temporaryFile.getName();
        VirtualLocalFileDescriptor descriptor = new VirtualLocalFileDescriptor();
        descriptor.setPath(yonder);
        descriptor.setAccessPermissions(new AccessPermissions(accessPermissions));
        descriptor.setRealPath(temporaryFile.getAbsolutePath());
        return new LocalVirtualFile(descriptor);
    }

    @Override
    public void delete(final boolean recursive) throws IOException {
        // A missing file is a no-op, and the check comes before the permission test, so deleting a
        // missing path never raises SecurityException.
        if (!exists()) {
            return;
        }
        boolean isDir = isDirectory();
        if ((isDir && !accessPermissions.isDirectoryDeletionAllowed()) ||
                (!isDir && !accessPermissions.isFileDeletionAllowed())) {
            throw new SecurityException();
        }
        // FileTools.delete signals failure with false, which is turned into an IOException.
        if (!FileTools.delete(file, recursive)) {
            throw new IOException(strings[3]);
        }
    }

    @Override
    public void createDirectory() throws IOException {
        // An existing directory succeeds without any permission check, while an existing plain
        // file at this path is an error.
        if (exists()) {
            if (!file.isDirectory()) {
                throw new IOException(strings[0]);
            }
        } else {
            if (!accessPermissions.isDirectoryMakingAllowed()) {
                throw new SecurityException();
            }
            // mkdirs also creates any missing parent directories and returns false on failure.
            if (!file.mkdirs()) {
                throw new IOException(strings[1]);
            }
        }
    }

    @Override
    public void rename(VirtualFile writable) throws IOException {
        // Only an exact LocalVirtualFile target passes; even a subclass fails this getClass
        // comparison, because the target's real path is needed for File.renameTo.
        if (!LocalVirtualFile.class.equals(writable.getClass())) {
            throw new IOException(strings[4]);
        }
        File yonderFile = new File(((LocalVirtualFile) writable).getRealPath());
        if (!file.exists()) {
            throw new IOException(strings[5]);
        }
        AccessPermissions yonderPermissions = writable.getAccessPermissions();
        // A rename counts as removing from the source and adding to the target: a file needs file
        // deletion here and uploading at the target, a directory needs directory deletion here and
        // directory making at the target; anything else is refused.
        if ((!isDirectory() && accessPermissions.isFileDeletionAllowed() && yonderPermissions.isFileUploadingAllowed()) ||
                (isDirectory() && accessPermissions.isDirectoryDeletionAllowed() && yonderPermissions.isDirectoryMakingAllowed())) {
            if (!file.renameTo(yonderFile)) {
                throw new IOException(strings[6]);
            }
        } else {
            throw new IOException();
        }
    }

    @Override
    public FileInfo[] list() {
        // A plain file lists as itself, in a one-element array.
        if (file.isFile()) {
            return new FileInfo[]{
                    asFileInfo()
            };
        } else {
            File[] list = file.listFiles();
            // File.listFiles returns null when the path is not a readable directory, which yields
            // an empty array rather than an error.
            if (list == null) {
                return new FileInfo[0];
            } else {
                List files = new ArrayList();
                for (int i = 0; i < list.length; i++) {
                    File virtualFile = list[i];
                    // Each child is kept only when the listing permission for its kind, directory
                    // or file, allows it.
                    if ((virtualFile.isDirectory() && accessPermissions.isDirectoriesListingAllowed()) ||
                            (!virtualFile.isDirectory() && accessPermissions.isFileListingAllowed())) {
                        files.add(new FileInfo(virtualFile));
                    }
                }
                return (FileInfo[]) files.toArray(new FileInfo[files.size()]);
            }
        }
    }

    @Override
    public InputStream getInputStream(long offset) throws IOException {
        return new com.elrorio.inet.util.FileInputStream(file, offset);
    }

    @Override
    public OutputStream getOutputStream(long offset) throws IOException {
        return new com.elrorio.inet.util.FileOutputStream(file, offset);
    }

    @Override
    public FileInfo asFileInfo() {
        return new FileInfo(file);
    }

    private static final String tempPrefix = str(toCharBuffer(""));

    /**
     * Messages used by index: 0 and 1 in createDirectory, 2 in setModificationTime, 3 in delete,
     * and 4 to 6 in rename.
     */
    private static final String[] strings = new String[]{
            str(toCharBuffer("")),
            str(toCharBuffer("")),
            str(toCharBuffer("")),
            str(toCharBuffer("")),
            str(toCharBuffer("")),
            str(toCharBuffer("")),
            str(toCharBuffer(""))
    };

    // Decoding of the class's encoded string constants
    private static char[] toCharBuffer(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= 0x15;
        }
        return c;
    }

    /**
     * Each character is XORed with one of five keys chosen by its position modulo 5, and the
     * result is interned so equal constants share one instance.
     */
    private static String str(char[] s) {
        int len, i;
        for (i = 0, len = s.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    s[i] ^= 0x23;
                    break;
                case 1:
                    s[i] ^= 0x45;
                    break;
                case 2:
                    s[i] ^= 0x2f;
                    break;
                case 3:
                    s[i] ^= 0x1f;
                    break;
                case 4:
                    s[i] ^= 0x15;
                    break;
            }
        }
        return new String(s).intern();
    }

}
