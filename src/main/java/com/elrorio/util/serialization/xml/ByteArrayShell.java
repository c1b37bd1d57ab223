package com.elrorio.util.serialization.xml;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;

public class ByteArrayShell {

    private byte[] data;

    // shared state read by the control-flow checks
    public static int flowState;

    public ByteArrayShell(byte[] b) {
        Assert.notNull(b);
        this.data = b;
    }

    public ByteArrayShell(String str) {
        this(Base64Format.parseData(str));
    }

    public ByteArrayShell() {
        this(new byte[0]);
    }

    public byte[] toByteArray() {
        return data;
    }

    @Override
    public String toString() {
        return Base64Format.formatData(data);
    }
}
