/*
 * Carries a path and its attributes as a request of type 14; writeTo writes the part that Message
 * writes first, then the path as text, then the attributes in the flag-word form that
 * SessionInfo.write gives them.
 */
package com.elrorio.inet;

import com.elrorio.inet.connection.Message;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The request of the file transfer client to create a directory with the
 * given attributes.
 */
public class SetAttributesMessage extends Message {

    public static final int TYPE = 14;

    private final String path;
    private final SessionInfo attrs;

    public SetAttributesMessage(String path, SessionInfo attrs) {
        super(TYPE);
        // Rejecting null here keeps writeTo from ever meeting a null path or attributes.
        Assert.notNull(path);
        Assert.notNull(attrs);
        this.path = path;
        this.attrs = attrs;
    }

    public String getPath() {
        return path;
    }

    public SessionInfo getAttrs() {
        return attrs;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        BinaryData.writeText(path, out);
        attrs.write(out);
    }
}
