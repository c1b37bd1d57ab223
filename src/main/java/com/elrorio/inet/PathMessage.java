package com.elrorio.inet;

import com.elrorio.inet.connection.Message;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PathMessage extends Message implements MessageVisitable {

    public static final int TYPE_CODE = 0x10;

    private final String path;

    private static final String prefix = decodeString(decodeChars(""));

    public static Message readFrom(InputStream in) throws IOException {
        long id = UInt32.readUInt32Safe(in);
        String path = BinaryData.readText(in);
        return new PathMessage(id, path);
    }

    private PathMessage(long id, String path) {
        this(path);
        setRequestId(id);
    }

    public PathMessage(String path) {
        super(TYPE_CODE);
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

    public Message accept(MessageVisitor4 visitor) throws IOException {
        Assert.notNull(visitor);
        return visitor.visit(this);
    }

    @Override
    public String toString() {
        return prefix + path;
    }

    private static char[] decodeChars(String string) {
        char[] arr = string.toCharArray();
        if (arr.length == 1) {
            arr[0] ^= 'n';
        }
        return arr;
    }

    private static String decodeString(char[] arr) {
        int i = 0;
        for (int to = arr.length; i < to; i++) {
            arr[i] ^= i % 5 == 0 ? '|' : i % 5 == 1 ? '\r' : i % 5 == 2 ? 'x' : i % 5 == 3 ? '\u0004' : 'n';
        }
        return new String(arr).intern();
    }
}
