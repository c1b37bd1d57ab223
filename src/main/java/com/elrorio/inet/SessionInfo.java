package com.elrorio.inet;

import com.elrorio.inet.file.FileMode;
import com.elrorio.inet.file.RemoteFile;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The attributes of a remote file as the file transfer protocol carries
 * them: a flag word that tells which fields follow, then the size, the user
 * and group ids, the permissions, the access and modification times and
 * named extended attributes.
 */
public class SessionInfo {

    /** Flag of the size field. */
    protected static final int SIZE = 0x00000001;
    /** Flag of the user and group id fields. */
    protected static final int UIDGID = 0x00000002;
    /** Flag of the permissions field. */
    protected static final int PERMISSIONS = 0x00000004;
    /** Flag of the access and modification time fields. */
    protected static final int ACMODTIME = 0x00000008;
    /** Flag of the extended attributes. */
    protected static final int EXTENDED = 0x80000000;

    public static boolean trace;

    /** Which fields are present, as FlaggedState's bits carry them (size, ids, permissions, times, extended). */
    protected FlaggedState flags = new FlaggedState();
    /**
     * A field is written only when its flag is set. Assigning a field directly does not mark it,
     * which is why read sets the ids' flag itself.
     */
    protected long size;
    protected long userId;
    protected long groupId;
    protected FileMode metadata;
    protected long accessTime;
    protected long modifiedAt;
    /**
     * Insertion order is kept, so attributes are written back in the order they were read or put.
     * A repeated name replaces the value but keeps its first position.
     */
    protected final Map attributes = new LinkedHashMap();

    /**
     * Reads attributes.
     * @param in the stream
     * @return the attributes
     * @throws IOException on a read error
     */
    public static SessionInfo read(InputStream in) throws IOException {
        SessionInfo info = new SessionInfo();
        // The cast to int keeps the top bit, so the test against EXTENDED still works although
        // that constant is negative as an int.
        int flags = (int) UInt32.readUInt32(in);
        if ((flags & SIZE) != 0) {
            info.setTimestamp(UInt64.readUInt64(in));
        }
        if ((flags & UIDGID) != 0) {
            info.userId = UInt32.readUInt32(in);
            info.groupId = UInt32.readUInt32(in);
            info.flags.setText();
        }
        if ((flags & PERMISSIONS) != 0) {
            info.setMetadata(new FileMode(UInt32.readUInt32AsInt(in)));
        }
        if ((flags & ACMODTIME) != 0) {
            // Both times share one flag. Setting only one of them still writes the other, as zero
            // or its last value.
            info.setCreatedAt(UInt32.readUInt32(in));
            info.setModifiedAt(UInt32.readUInt32(in));
        }
        if ((flags & EXTENDED) != 0) {
            // The count is read as unsigned. A count of zero adds no entry, so write later leaves
            // the extended section out even though the flag came in.
            for (long count = UInt32.readUInt32(in); count > 0; count--) {
                info.putAttribute(BinaryData.readText(in), BinaryData.readBlockStrict(in));
            }
        }
        return info;
    }

    /**
     * Sets the size.
     * @param timestamp the size in bytes
     */
    public void setTimestamp(long timestamp) {
        this.size = timestamp;
        flags.setBinary();
    }

    /** @return the size in bytes */
    public long getTimestamp() {
        return size;
    }

    /** @return the modification time in seconds */
    public long getModifiedAt() {
        return modifiedAt;
    }

    /** The permissions and file type bits, or null when the server sent none. */
    public FileMode getMetadata() {
        return metadata;
    }

    /**
     * Sets the permissions.
     * @param metadata the permissions
     */
    public void setMetadata(FileMode metadata) {
        Assert.notNull(metadata);
        this.metadata = metadata;
        flags.setAppend();
    }

    /**
     * Sets the access time.
     * @param createdAt the time in seconds
     */
    public void setCreatedAt(long createdAt) {
        this.accessTime = createdAt;
        flags.setTruncate();
    }

    /**
     * Sets the modification time.
     * @param modifiedAt the time in seconds
     */
    public void setModifiedAt(long modifiedAt) {
        this.modifiedAt = modifiedAt;
        flags.setTruncate();
    }

    /**
     * Sets an extended attribute.
     * @param name the name of the attribute
     * @param value the value
     */
    public void putAttribute(String name, byte[] value) {
        Assert.notNull(name);
        Assert.notNull(value);
        attributes.put(name, value);
        flags.setAutoResume();
    }

    /**
     * Hands the attributes that a file takes on to it.
     * @param file the file
     */
    public void store(RemoteFile file) {
        Assert.notNull(file);
        // Only the permissions go to the file. This passes null when the server sent none.
        file.setMetadata(metadata);
    }

    /**
     * Writes the attributes.
     * @param out the stream
     * @throws IOException on a write error
     */
    public void write(OutputStream out) throws IOException {
        // The flag word comes first and decides which fields follow. The field order must match
        // read.
        flags.write(out);
        if (flags.isBinary()) {
            UInt64.writeUInt64(size, out);
        }
        if (flags.isText()) {
            UInt32.writeUInt32(userId, out);
            UInt32.writeUInt32(groupId, out);
        }
        if (flags.isAppend()) {
            // Needs a FileMode whenever the flag is set. setMetadata refuses null.
            UInt32.writeIntValue(metadata.getValue(), out);
        }
        if (flags.isTruncate()) {
            UInt32.writeUInt32(accessTime, out);
            UInt32.writeUInt32(modifiedAt, out);
        }
        writeAttributes(out);
    }

    /**
     * Writes the extended attributes, if any: their count, then each name and value.
     * @param out the stream
     * @throws IOException on a write error
     */
    protected void writeAttributes(OutputStream out) throws IOException {
        // Unless an attribute was put, neither the count nor any entries are written.
        if (!flags.isAutoResume()) {
            return;
        }
        UInt32.writeUInt32(attributes.size(), out);
        for (Iterator i = attributes.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry entry = (Map.Entry) i.next();
            BinaryData.writeText((String) entry.getKey(), out);
            BinaryData.writeBlock((byte[]) entry.getValue(), out);
        }
    }
}
