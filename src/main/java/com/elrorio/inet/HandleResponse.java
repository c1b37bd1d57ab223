package com.elrorio.inet;

import com.elrorio.inet.connection.Message;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The reply of the file transfer server that hands the client the handle of
 * an open file or directory.
 */
public class HandleResponse extends Message {

    /**
     * 102 is the file transfer protocol's handle reply type.
     */
    public static final int TYPE = 102;

    private final byte[] handle;

    /**
     * The type has already been read by the caller; the request id comes next, then the
     * length-prefixed handle.
     */
    public static Message readFrom(InputStream in) throws IOException {
        long id = UInt32.readUInt32Safe(in);
        Message message = new HandleResponse(BinaryData.readBlockStrict(in));
        // The request id is set after construction, as the constructor takes only the handle.
        message.setRequestId(id);
        return message;
    }

    public HandleResponse(byte[] handle) {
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
        // Written as a length-prefixed block after what Message writes.
        BinaryData.writeBlockChecked(handle, out);
    }
}
