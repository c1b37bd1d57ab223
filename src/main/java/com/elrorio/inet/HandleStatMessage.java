package com.elrorio.inet;

import com.elrorio.inet.connection.Message;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The request of the file transfer client for the attributes of an open file.
 */
public class HandleStatMessage extends Message {

    /**
     * 8 is the file transfer protocol's request type for an open file's attributes.
     */
    public static final int TYPE = 8;

    private final byte[] handle;

    /**
     * The handle must not be null.
     */
    public HandleStatMessage(byte[] handle) {
        super(TYPE);
        Assert.notNull(handle);
        this.handle = handle;
    }

    public byte[] getHandle() {
        return handle;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        BinaryData.writeBlockChecked(handle, out);
    }
}
