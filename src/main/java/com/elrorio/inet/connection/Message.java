package com.elrorio.inet.connection;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A packet of the file transfer protocol: a type byte, then (for all but the version exchange)
 * the request id as an unsigned 32-bit number, then the fields of the subclass.
 * A subclass that is read back has a static {@code readFrom(InputStream)} that reads what
 * follows the type byte; see {@link MessageReader}.
 */
public abstract class Message {

    protected final int type;
    private long requestId;

    protected Message(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public long getRequestId() {
        return requestId;
    }

    public void setRequestId(long requestId) {
        // Masked to the low 32 bits: -1 becomes 4294967295, and 2^32 + 5 becomes 5.
        this.requestId = requestId & 0xFFFFFFFFL;
    }

    /**
     * Writes the type byte and the request id; subclasses write their fields after.
     */
    public void writeTo(OutputStream out) throws IOException {
        // Type byte, then the id big-endian: id 258 goes out as 00 00 01 02.
        out.write(type & 0xFF);
        out.write((int) (requestId >>> 24) & 0xFF);
        out.write((int) (requestId >>> 16) & 0xFF);
        out.write((int) (requestId >>> 8) & 0xFF);
        out.write((int) requestId & 0xFF);
    }
}
