/*
 * Holds a file's attributes and reads or writes them as a flags word followed by optional fields.
 * Each setter stores a value and raises the matching bit in a FlaggedStateReader. readFrom and
 * write walk those bits in one fixed order, so the bits decide which fields appear on the wire.
 * fromInfo copies values from a RemoteFile and store copies some of them back, and both skip any
 * field whose accessor throws.
 */
package com.elrorio.inet;

import com.elrorio.inet.file.AccessEntry;
import com.elrorio.inet.file.FileMode;
import com.elrorio.inet.file.FileType;
import com.elrorio.inet.file.RemoteFile;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DirectoryListing extends SessionInfo {

    /**
     * The file type, which write emits right after the flags no matter which bits are set;
     * setMetadata rejects null.
     */
    private FileType metadata2;
    private String ownerName;
    private String groupName;
    private long accessNanos;
    private long createTime;
    private long createNanos;
    private long modifiedNanos;
    private AccessEntry[] entries;

    /**
     * Static, so it is shared by every instance; readFrom reads it once on entry.
     */
    public static boolean verbose;

    /**
     * Installs the inherited flags object that each setter below casts to FlaggedStateReader.
     */
    public DirectoryListing() {
        flags = new FlaggedStateReader();
    }

    /**
     * Fields must be read in the same order write emits them: type, the binary-bit value, owner
     * and group, mode, three 64-bit times each optionally followed by a 32-bit extra, entries, and
     * finally name/block attribute pairs.
     */
    public static SessionInfo readFrom(InputStream in) throws IOException {
        boolean s = verbose;
        FlaggedStateReader fp = (FlaggedStateReader) FlaggedStateReader.read(in);
        DirectoryListing info = new DirectoryListing();
        info.setMetadata(FileTypeCodec.read(in));
        // Each branch reads its field only when its bit came in the flags, and the setters shown
        // here raise the same bits on the new object, so a round trip keeps them.
        if (fp.isBinary()) {
            info.setTimestamp(UInt64.readUInt64(in));
        }
        if (fp.isReadOnly()) {
            info.setOwnerName(BinaryData.readText(in));
            info.setGroupName(BinaryData.readText(in));
        }
        if (fp.isAppend()) {
            info.setMetadata(new FileMode(UInt32.readUInt32AsInt(in)));
        }
        if (fp.isCompressed()) {
            info.setCreatedAt(UInt64.readUInt64(in));
            // One archived bit governs all three 32-bit extras, and each extra is read only when
            // its parent time bit is set as well.
            if (fp.isArchived()) {
                info.setAccessTime(UInt32.readUInt32Safe(in));
            }
        }
        if (fp.isEncrypted()) {
            info.setModifiedTime(UInt64.readUInt64(in));
            if (fp.isArchived()) {
                info.setChangedTime(UInt32.readUInt32Safe(in));
            }
        }
        if (fp.isSigned()) {
            info.setModifiedAt(UInt64.readUInt64(in));
            if (fp.isArchived()) {
                info.setPermissions(UInt32.readUInt32Safe(in));
            }
        }
        if (fp.isHidden()) {
            info.setEntries(AccessEntryCodec.read(in));
        }
        if (fp.isAutoResume()) {
            int i = 0;
            for (int count = UInt32.readUInt32AsInt(in); i < count; i++) {
                info.putAttribute(BinaryData.readText(in), BinaryData.readBlockStrict(in));
                if (s) {
                    break;
                }
            }
        }
        return info;
    }

    /**
     * Each try block runs on its own, so a getter that throws leaves only its group unset and its
     * bits clear. Inside the time block, the first getter that throws also skips every setter
     * after it.
     */
    public static SessionInfo fromInfo(RemoteFile i) {
        Assert.notNull(i);

        DirectoryListing info = new DirectoryListing();
        try {
            info.setMetadata(i.getType());
        } catch (Exception ignore) {
            // Ignore.
        }
        try {
            info.setTimestamp(i.getTimestamp());
        } catch (Exception ignore) {
            // Ignore.
        }
        try {
            info.setOwnerName(i.getOwnerName());
            info.setGroupName(i.getGroupName());
        } catch (Exception ignore) {
            // Ignore.
        }
        try {
            info.setMetadata(i.getMetadata());
        } catch (Exception ignore) {
            // Ignore.
        }
        try {
            info.setCreatedAt(i.getCreatedAt());
            info.setAccessTime(i.getAccessTime());
            info.setModifiedTime(i.getModifiedTime());
            info.setChangedTime(i.getChangedTime());
            info.setModifiedAt(i.getModifiedAt());
            info.setPermissions(i.getPermissions());
        } catch (Exception ignore) {
            // Ignore.
        }
        try {
            info.setEntries(i.getEntries());
        } catch (Exception ignore) {
            // Ignore.
        }
        return info;
    }

    public void setMetadata(FileType metadata) {
        Assert.notNull(metadata);
        this.metadata2 = metadata;
    }

    public FileType getMetadata2() {
        return metadata2;
    }

    /** Which fields are present, as version 4 tells them. */
    public FlaggedStateReader getFlags() {
        return (FlaggedStateReader) flags;
    }

    /**
     * Owner and group share one bit, so setting either one makes write emit both text fields.
     */
    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
        ((FlaggedStateReader) flags).setReadOnly();
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
        ((FlaggedStateReader) flags).setReadOnly();
    }

    public String getGroupName() {
        return groupName;
    }

    @Override
    public void setCreatedAt(long createdAt) {
        this.accessTime = createdAt;
        ((FlaggedStateReader) flags).setCompressed();
    }

    public long getSize() {
        return size;
    }

    /**
     * The archived bit is shared with setChangedTime and setPermissions. Setting any one of them
     * makes write emit an extra after every flagged parent time.
     */
    public void setAccessTime(long accessTime) {
        this.accessNanos = accessTime;
        ((FlaggedStateReader) flags).setArchived();
    }

    public long getAccessTime() {
        return accessNanos;
    }

    public void setModifiedTime(long modifiedTime) {
        this.createTime = modifiedTime;
        ((FlaggedStateReader) flags).setEncrypted();
    }

    public long getModifiedTime() {
        return createTime;
    }

    public void setChangedTime(long changedTime) {
        this.createNanos = changedTime;
        ((FlaggedStateReader) flags).setArchived();
    }

    public long getChangedTime() {
        return createNanos;
    }

    @Override
    public void setModifiedAt(long modifiedAt) {
        this.modifiedAt = modifiedAt;
        ((FlaggedStateReader) flags).setSigned();
    }

    public void setPermissions(long permissions) {
        this.modifiedNanos = permissions;
        ((FlaggedStateReader) flags).setArchived();
    }

    public long getPermissions() {
        return modifiedNanos;
    }

    /**
     * Null is rejected because write passes entries to AccessEntryCodec whenever this bit is set.
     */
    public void setEntries(AccessEntry[] entries) {
        Assert.notNull(entries);
        this.entries = entries;
        ((FlaggedStateReader) flags).setHidden();
    }

    public AccessEntry[] getEntries() {
        return entries;
    }

    @Override
    public void write(OutputStream out) throws IOException {
        // The flags come first so that a reader knows which optional fields follow.
        flags.write(out);
        FileTypeCodec.write(metadata2, out);
        FlaggedStateReader fp = (FlaggedStateReader) flags;
        if (fp.isBinary()) {
            UInt64.writeUInt64(size, out);
        }
        if (fp.isReadOnly()) {
            BinaryData.writeText(ownerName, out);
            BinaryData.writeText(groupName, out);
        }
        if (fp.isAppend()) {
            UInt32.writeIntValue(metadata.getValue(), out);
        }
        if (fp.isCompressed()) {
            UInt64.writeUInt64(accessTime, out);
            if (fp.isArchived()) {
                UInt32.writeUInt32Safe(accessNanos, out);
            }
        }
        if (fp.isEncrypted()) {
            UInt64.writeUInt64(createTime, out);
            if (fp.isArchived()) {
                UInt32.writeUInt32Safe(createNanos, out);
            }
        }
        if (fp.isSigned()) {
            UInt64.writeUInt64(modifiedAt, out);
            if (fp.isArchived()) {
                UInt32.writeUInt32Safe(modifiedNanos, out);
            }
        }
        if (fp.isHidden()) {
            AccessEntryCodec.write(entries, out);
        }
        // Attributes come after every optional field, which matches the last step of readFrom.
        writeAttributes(out);
    }

    @Override
    public void store(RemoteFile i) {
        Assert.notNull(i);
        try {
            i.setOwnerName(ownerName);
            i.setGroupName(groupName);
        } catch (Exception ignore) {
            // Ignore.
        }
        try {
            i.setMetadata(metadata);
        } catch (Exception ignore) {
            // Ignore.
        }
        try {
            i.setEntries(entries);
        } catch (Exception ignore) {
            // Ignore.
        }
    }
}
