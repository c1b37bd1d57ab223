/*
 * Serializes the rename request: the header with type 18, then the old path and the new path as
 * text.
 */
package com.elrorio.inet;

import com.elrorio.inet.connection.Message;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The request of the file transfer client (protocol version 3 and later) to rename a file.
 */
public class RenameMessage extends Message {

    public static final int TYPE = 18;

    private final String oldPath;
    private final String newPath;

    public RenameMessage(String oldPath, String newPath) {
        super(TYPE);
        Assert.notNull(oldPath);
        Assert.notNull(newPath);
        this.oldPath = oldPath;
        this.newPath = newPath;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        // The old path goes before the new one; the reader on the serving side takes them in this
        // order.
        BinaryData.writeText(oldPath, out);
        BinaryData.writeText(newPath, out);
    }
}
