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
 * protocol, and the attributes of a file that it creates.
 */
public class SerializableBase extends Message {

    public static final int TYPE = 3;

    private final String path;
    private final AccessMask access;
    private final OpenOptions options;
    private final SessionInfo attrs;

    public SerializableBase(String path, AccessMask access, OpenOptions options, SessionInfo attrs) {
        super(TYPE);
        Assert.notNull(path);
        Assert.notNull(access);
        Assert.notNull(options);
        Assert.notNull(attrs);
        this.path = path;
        this.access = access;
        this.options = options;
        this.attrs = attrs;
    }

    /** The open flags of the protocol for the access and options. */
    public int getFlags() {
        int flags = 0;
        if (access.isReadData()) {
            flags |= OpenRequest.READ;
        }
        if (access.isWriteData() || access.isAppendData()) {
            flags |= OpenRequest.WRITE;
        }
        if (access.isAppendData() || options.isAppend()) {
            flags |= OpenRequest.APPEND;
        }
        if (options.isOpenOrCreate()) {
            flags |= OpenRequest.CREATE;
        }
        if (access.isTruncate()) {
            flags |= OpenRequest.TRUNCATE;
        }
        return flags;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        BinaryData.writeText(path, out);
        UInt32.writeUInt32(getFlags(), out);
        attrs.write(out);
    }
}
