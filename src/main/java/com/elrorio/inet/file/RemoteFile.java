package com.elrorio.inet.file;

/**
 * A file whose attributes the file transfer protocol (version 4 on) carries: what
 * {@code DirectoryListing} takes from it ({@code fromInfo}) and hands back to it ({@code store}).
 * A getter or setter may throw when the file does not hold that attribute; the attributes then
 * leave it out.
 */
public interface RemoteFile {
    FileType getType();

    /** The size in bytes. */
    long getTimestamp();

    String getOwnerName();

    void setOwnerName(String ownerName);

    String getGroupName();

    void setGroupName(String groupName);

    FileMode getMetadata();

    void setMetadata(FileMode metadata);

    /** The access time in seconds. */
    long getCreatedAt();

    /** The nanoseconds of the access time. */
    long getAccessTime();

    /** The creation time in seconds. */
    long getModifiedTime();

    /** The nanoseconds of the creation time. */
    long getChangedTime();

    /** The modification time in seconds. */
    long getModifiedAt();

    /** The nanoseconds of the modification time. */
    long getPermissions();

    /**
     * The access entries go as one array; like every accessor here it may throw when the file
     * holds none, and the attributes then leave them out.
     */
    AccessEntry[] getEntries();

    void setEntries(AccessEntry[] entries);
}
