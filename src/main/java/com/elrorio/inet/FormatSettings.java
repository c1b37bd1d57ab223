/*
 * Turns the access mask and open flags of an open request into the AccessMask and OpenOptions that
 * the rest of the code uses, and back. The truncate choice lives on AccessMask, but on the wire it
 * is folded into the disposition held in the low three bits of the flags. readFrom and writeTo
 * read and write the mask first, then the flags.
 */
package com.elrorio.inet;

import com.elrorio.inet.file.AccessMask;
import com.elrorio.inet.file.OpenOptions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The two numbers of the open request of protocol versions 5 and 6 ({@link SerializableMessage})
 * that follow the path: the access asked for (the access mask bits) and the open flags (how an
 * existing or missing file is treated, in the low three bits, and appending).
 */
public class FormatSettings {

    /**
     * Access mask bits; readFrom ignores any other bit the peer sets.
     */
    static final int READ_DATA = 0x00000001;
    static final int WRITE_DATA = 0x00000002;
    static final int APPEND_DATA = 0x00000004;
    static final int READ_ATTRIBUTES = 0x00000080;
    static final int WRITE_ATTRIBUTES = 0x00000100;
    static final int SYNCHRONIZE = 0x00100000;

    /**
     * The disposition is a number held in the low three bits, not a set of separate flags, so it
     * is compared with == after masking.
     */
    static final int DISPOSITION = 0x00000007;
    static final int CREATE_NEW = 0x00000000;
    static final int CREATE_TRUNCATE = 0x00000001;
    static final int OPEN_EXISTING = 0x00000002;
    static final int OPEN_OR_CREATE = 0x00000003;
    static final int TRUNCATE_EXISTING = 0x00000004;
    static final int APPEND = 0x00000008;

    private final AccessMask access;
    private final OpenOptions options;

    private FormatSettings(AccessMask access, OpenOptions options) {
        this.access = access;
        this.options = options;
    }

    public AccessMask getAccess() {
        return access;
    }

    public OpenOptions getOptions() {
        return options;
    }

    public static FormatSettings readFrom(InputStream in) throws IOException {
        int mask = UInt32.readUInt32AsInt(in);
        int flags = UInt32.readUInt32AsInt(in);
        AccessMask access = new AccessMask();
        access.setReadData((mask & READ_DATA) != 0);
        access.setWriteData((mask & WRITE_DATA) != 0);
        access.setAppendData((mask & APPEND_DATA) != 0);
        access.setReadAttributes((mask & READ_ATTRIBUTES) != 0);
        access.setWriteAttributes((mask & WRITE_ATTRIBUTES) != 0);
        access.setSynchronize((mask & SYNCHRONIZE) != 0);
        // For example, flags 9 give disposition 1 (CREATE_TRUNCATE), which means truncate plus
        // open-or-create, and bit 8 gives append.
        int disposition = flags & DISPOSITION;
        // Both dispositions 1 and 4 mean truncate. Disposition 0 (CREATE_NEW) and the unnamed
        // values 5 to 7 leave truncate, open-or-create and open-existing all false.
        access.setTruncate(disposition == CREATE_TRUNCATE || disposition == TRUNCATE_EXISTING);
        OpenOptions options = new OpenOptions();
        options.setOpenOrCreate(disposition == CREATE_TRUNCATE || disposition == OPEN_OR_CREATE);
        options.setOpenExisting(disposition == OPEN_EXISTING || disposition == TRUNCATE_EXISTING);
        options.setAppend((flags & APPEND) != 0);
        return new FormatSettings(access, options);
    }

    public static void writeTo(AccessMask access, OpenOptions options, OutputStream out)
            throws IOException {
        int mask = 0;
        if (access.isReadData()) {
            mask |= READ_DATA;
        }
        if (access.isWriteData()) {
            mask |= WRITE_DATA;
        }
        if (access.isAppendData()) {
            mask |= APPEND_DATA;
        }
        if (access.isReadAttributes()) {
            mask |= READ_ATTRIBUTES;
        }
        if (access.isWriteAttributes()) {
            mask |= WRITE_ATTRIBUTES;
        }
        if (access.isSynchronize()) {
            mask |= SYNCHRONIZE;
        }
        // Open-or-create wins over open-existing when both are set. With neither set, CREATE_NEW
        // is written and truncate is not carried. For example, read plus write access with
        // open-or-create, truncate and append gives mask 0x3 and flags 1 | 8 = 9.
        int flags;
        if (options.isOpenOrCreate()) {
            flags = access.isTruncate() ? CREATE_TRUNCATE : OPEN_OR_CREATE;
        } else if (options.isOpenExisting()) {
            flags = access.isTruncate() ? TRUNCATE_EXISTING : OPEN_EXISTING;
        } else {
            flags = CREATE_NEW;
        }
        if (options.isAppend()) {
            flags |= APPEND;
        }
        // The mask is passed as its unsigned 32-bit value held in a long.
        UInt32.writeUInt32(mask & 0xFFFFFFFFL, out);
        UInt32.writeUInt32(flags, out);
    }
}
