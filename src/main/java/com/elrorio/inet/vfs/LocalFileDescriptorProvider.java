/*
 * Creates local virtual files from descriptors. It works on a copy of the descriptor, rewrites the
 * copy's real path through the configured mapper, and can create the mapped directory before
 * wrapping the copy in a LocalVirtualFile. Callers are expected to check accepts before calling
 * create. Every failure in create, including a wrong descriptor type, is rethrown as a
 * VirtualFileException.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.functor.UnaryFunction;

import java.io.File;

/**
 * A file factory for {@link com.elrorio.inet.vfs.VirtualLocalFileDescriptor}s.
 */
public class LocalFileDescriptorProvider implements VirtualFileFactory {

    /**
     * Maps a descriptor's stored real path to the path actually used on disk. It is applied once
     * for each create call.
     */
    private final UnaryFunction<String, String> pathMapper;

    private static final String strings =
        decodeString(
            toKeyedChars("")
        );

    public LocalFileDescriptorProvider(UnaryFunction<String, String> pathMapper) {
        Assert.notNull(pathMapper);

        this.pathMapper = pathMapper;
    }

    /**
     * A plain type check. Passing create any other descriptor type makes the cast fail, and that
     * failure is then wrapped.
     */
    public boolean accepts(VirtualFileDescriptor virtualFileDescriptor) {
        return virtualFileDescriptor instanceof VirtualLocalFileDescriptor;
    }

    public VirtualFile create(VirtualFileDescriptor virtualFileDescriptor) throws VirtualFileException {

        try {
            // The copy constructor gives a fresh descriptor, so setting the mapped path below
            // leaves the caller's descriptor unchanged.
            VirtualLocalFileDescriptor virtualLocalFileDescriptor =
                new VirtualLocalFileDescriptor(
                    (VirtualLocalFileDescriptor)virtualFileDescriptor
                );

            virtualLocalFileDescriptor.
                setRealPath(
                    pathMapper.
                        evaluate(
                            virtualLocalFileDescriptor.getRealPath()
                        )
                );

            File realFile = new File(virtualLocalFileDescriptor.getRealPath());

            // mkdirs runs only if the path is missing and creation is enabled. A path that already
            // exists, or a disabled flag, skips straight to building the file, even when nothing
            // is on disk.
            if (!realFile.exists()
                    && virtualLocalFileDescriptor.getCreateIfNotExists()
                    && !realFile.mkdirs()) {
                throw new Exception(strings + realFile.getAbsolutePath());
            }

            return new LocalVirtualFile(virtualLocalFileDescriptor);
        }
        catch (Exception e) {
            // This catches a cast failure, a failed mkdirs, and anything the mapper throws, so
            // callers see a single exception type.
            throw new VirtualFileException(e);
        }
    }

    private static char[] toKeyedChars(String s) {
        char[] sarray = s.toCharArray();

        if (sarray.length == 1) {
            sarray[0] ^= 'X';
        }

        return sarray;
    }

    private static String decodeString(char[] c) {
        char[] keys = {'#', 'e', 'P', 'k', 'X'};

        for (int i = 0, len = c.length; i < len; i++) {
            c[i] ^= keys[i % keys.length];
        }

        return new String(c).intern();
    }
}
