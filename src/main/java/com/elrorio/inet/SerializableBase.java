package com.elrorio.inet;

import com.elrorio.inet.connection.Message;
import com.elrorio.inet.file.AccessMask;
import com.elrorio.inet.file.OpenOptions;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The request of the file transfer client to open a file: the path, the
 * access and options the caller asked for, sent as the open flags of the
 * protocol, and the attributes of a file that it creates. The request of version 5 and 6,
 * {@link SerializableMessage}, holds the same and writes its own fields after the header; the
 * field names are those that it reads.
 */
public class SerializableBase extends Message {

    public static final int TYPE = 3;

    /** The path of the file. */
    protected final String cwd;
    /** The access asked for. */
    protected final AccessMask access;
    /** How the file is opened. */
    protected final OpenOptions options;
    /** The attributes of a file that the request creates. */
    protected final SessionInfo listing;

    public SerializableBase(String path, AccessMask access, OpenOptions options, SessionInfo attrs) {
        super(TYPE);
        Assert.notNull(path);
        Assert.notNull(access);
        Assert.notNull(options);
        Assert.notNull(attrs);
        this.cwd = path;
        this.access = access;
        this.options = options;
        this.listing = attrs;
    }

    /** The open flags of the protocol for the access and options. */
    public int getFlags() {
        // Flags combine by OR. For example, read plus append access gives READ, WRITE and APPEND.
        int flags = 0;
        if (access.isReadData()) {
            flags |= OpenRequest.READ;
        }
        // Append access also sets WRITE, because appending writes data.
        if (access.isWriteData() || access.isAppendData()) {
            flags |= OpenRequest.WRITE;
        }
        // APPEND comes either from the access mask or from the open options.
        if (access.isAppendData() || options.isAppend()) {
            flags |= OpenRequest.APPEND;
        }
        if (options.isOpenOrCreate()) {
            flags |= OpenRequest.CREATE;
        }
        // TRUNCATE comes from the access mask, not from the open options.
        if (access.isTruncate()) {
            flags |= OpenRequest.TRUNCATE;
        }
        return flags;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        // Only this exact class writes the fields here. A subclass calls this for the header and
        // then writes its own fields.
        if (getClass() != SerializableBase.class) {
            return; // a later version's request writes its own fields after the header
        }
        // Wire order: path, the open flags as a 32-bit value, then the attributes.
        BinaryData.writeText(cwd, out);
        UInt32.writeUInt32(getFlags(), out);
        listing.write(out);
    }
}
