package com.elrorio.inet;

import com.elrorio.inet.connection.Message;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The request of the file transfer client for the attributes of a path, not following a symbolic link.
 */
public class LinkStatMessage extends Message {

    /**
     * The message type written ahead of the path.
     */
    public static final int TYPE = 7;

    private final String path;

    public LinkStatMessage(String path) {
        super(TYPE);
        // The path must not be null.
        Assert.notNull(path);
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        // The type goes first, then the path as text.
        super.writeTo(out);
        BinaryData.writeText(path, out);
    }
}
