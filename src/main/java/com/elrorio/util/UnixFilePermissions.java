package com.elrorio.util;

/**
 * The permissions of a file in the Unix way: the file type bits and the
 * read/write/execute bits of owner, group and others, as one mode number.
 */
public final class UnixFilePermissions {

    private final int mode;

    /**
     * @param type the file type bits (0x4000 directory, 0x8000 regular file)
     */
    public UnixFilePermissions(int type,
                               boolean ownerRead, boolean ownerWrite, boolean ownerExecute,
                               boolean groupRead, boolean groupWrite, boolean groupExecute,
                               boolean otherRead, boolean otherWrite, boolean otherExecute) {
        // Read 4, write 2, execute 1 per class; owner shifted 6, group 3. A regular file with
        // rw-r--r-- gives 0x8000 | 0644, octal 100644.
        this.mode = type
                | bits(ownerRead, ownerWrite, ownerExecute) << 6
                | bits(groupRead, groupWrite, groupExecute) << 3
                | bits(otherRead, otherWrite, otherExecute);
    }

    private static int bits(boolean read, boolean write, boolean execute) {
        return (read ? 4 : 0) | (write ? 2 : 0) | (execute ? 1 : 0);
    }

    public String toString() {
        // Written in octal: a directory with rwxr-xr-x gives "40755".
        return Integer.toOctalString(mode);
    }
}
