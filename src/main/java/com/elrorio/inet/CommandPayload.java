package com.elrorio.inet;

import com.elrorio.util.FileInfo;

/**
 * Attributes of a file as a file transfer packet carries them: each is present when its flag is set.
 */
public final class CommandPayload
{
    public static final int SIZE = 0x00000001;
    public static final int UIDGID = 0x00000002;
    public static final int PERMISSIONS = 0x00000004;
    public static final int ACMODTIME = 0x00000008;

    /**
     * The usual octal file-type bits for a directory and for a regular file, which go with the
     * permission bits.
     */
    private static final int DIRECTORY_MODE = 0040000;
    private static final int REGULAR_MODE = 0100000;

    private final int flags;
    private final long size;
    private final long uid;
    private final long gid;
    private final long permissions;
    private final long accessTime;
    private final long modificationTime;

    /**
     * Creates attributes.
     *
     * @param flags            which attributes are present
     * @param size             size in bytes
     * @param uid              owner's id
     * @param gid              group's id
     * @param permissions      type and permission bits
     * @param accessTime       last access, in seconds since 1970
     * @param modificationTime last modification, in seconds since 1970
     */
    public CommandPayload(int flags, long size, long uid, long gid, long permissions, long accessTime,
                          long modificationTime)
    {
        this.flags = flags;
        this.size = size;
        this.uid = uid;
        this.gid = gid;
        this.permissions = permissions;
        this.accessTime = accessTime;
        this.modificationTime = modificationTime;
    }

    /**
     * Creates the attributes of a listed file: its size, type and permissions, and its modification time.
     *
     * @param fileInfo file
     */
    public CommandPayload(FileInfo fileInfo)
    {
        // Milliseconds become whole seconds by truncation (1500 gives 1). The access time is set
        // to the modification time. uid and gid are 0, but UIDGID is not flagged, so they are
        // never written.
        this(SIZE | PERMISSIONS | ACMODTIME, fileInfo.getLength(), 0, 0, modeOf(fileInfo),
             fileInfo.getModificationTime() / 1000L, fileInfo.getModificationTime() / 1000L);
    }

    private static long modeOf(FileInfo fileInfo)
    {
        // Any type other than DIRECTORY is reported as a regular file.
        int mode = fileInfo.getType() == FileInfo.DIRECTORY ? DIRECTORY_MODE : REGULAR_MODE;
        if (fileInfo.isReadable())
        {
            // Read is granted to owner, group and others alike; no execute bit is ever set. A
            // readable, writable file gets 0100666.
            mode |= 0444;
        }
        if (fileInfo.isWritable())
        {
            mode |= 0222;
        }
        return mode;
    }

    public int getFlags()
    {
        return flags;
    }

    /**
     * True when any bit of flag is set.
     */
    public boolean has(int flag)
    {
        return (flags & flag) != 0;
    }

    public long getSize()
    {
        return size;
    }

    public long getUid()
    {
        return uid;
    }

    public long getGid()
    {
        return gid;
    }

    public long getPermissions()
    {
        return permissions;
    }

    public long getAccessTime()
    {
        return accessTime;
    }

    public long getModificationTime()
    {
        return modificationTime;
    }

    @Override
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        if (has(SIZE))
        {
            buffer.append(size);
        }
        if (has(PERMISSIONS))
        {
            // Permissions are shown in octal. uid, gid and access time are not shown.
            buffer.append(' ').append(Long.toOctalString(permissions));
        }
        if (has(ACMODTIME))
        {
            buffer.append(' ').append(modificationTime);
        }
        return buffer.toString();
    }
}
