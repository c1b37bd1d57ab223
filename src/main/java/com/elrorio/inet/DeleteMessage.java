/*
 * Wraps a path in a type 13 message to remove a file. Writing puts the base message's fields first
 * and the path as text after them, so a reader must take them in that order.
 */
package com.elrorio.inet;

import com.elrorio.inet.connection.Message;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The request of the file transfer client to remove a file.
 */
public class DeleteMessage extends Message {

    public static final int TYPE = 13;

    private final String path;

    public DeleteMessage(String path) {
        super(TYPE);
        // A null path is refused here, so writeTo never meets one.
        Assert.notNull(path);
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        BinaryData.writeText(path, out);
    }
}
