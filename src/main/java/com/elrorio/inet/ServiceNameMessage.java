/*
 * Models SSH_MSG_SERVICE_REQUEST (id 5), which carries one service name. There are two read paths
 * and two write paths. The InputStream and OutputStream pair encodes the name as a length-prefixed
 * block in the charset named by strings[0]. The DataInput and ByteSink pair leaves string encoding
 * to those types. Both writeTo overloads call super.writeTo before writing the name.
 */
package com.elrorio.inet;

import com.elrorio.inet.transport.ByteSink;
import com.elrorio.inet.transport.DataInput;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH_MSG_SERVICE_REQUEST.
 */
public class ServiceNameMessage extends TypedPacket {

    public static final int MESSAGE_ID = 5;

    private final String serviceName;

    private static final String[] strings = {
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

    /**
     * Reads a message from the specified stream
     *
     * @param in the stream from which data will be read
     * @return an instance of the <code>ServiceNameMessage</code> packet
     * @throws java.io.IOException if an I/O error occurs
     */
    public static ServiceNameMessage readFrom(InputStream in) throws IOException {
        Assert.notNull(in);
        // The block is decoded with the charset named by strings[0], the same one
        // writeTo(OutputStream) encodes with, so the two stay symmetric.
        String serviceName = new String(BinaryData.readBlockStrict(in), strings[0]);
        return new ServiceNameMessage(serviceName);
    }

    /**
     * Always builds a ServiceNameMessage; the string encoding here is whatever
     * DataInput.readString applies.
     */
    public static TypedPacket readFrom(DataInput in) throws IOException {
        Assert.notNull(in);
        String serviceName = in.readString();
        return new ServiceNameMessage(serviceName);
    }

    /**
     * Constructs a message
     *
     * @param serviceName name of the service, not null
     */
    public ServiceNameMessage(String serviceName) {
        super(MESSAGE_ID);
        // A null name is checked here, so every instance has a name to write and to print.
        Assert.notNull(serviceName);
        this.serviceName = serviceName;
    }

    /**
     * @return name of the service
     */
    public String getServiceName() {
        return serviceName;
    }

    /**
     * The name is written right after whatever super.writeTo emits, so readFrom must see it at
     * that position.
     */
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        BinaryData.writeBlockChecked(serviceName.getBytes(strings[0]), out);
    }

    public void writeTo(ByteSink sink) throws IOException {
        super.writeTo(sink);
        sink.writeString(serviceName);
    }

    public String toString() {
        // The prefix label followed directly by the raw name.
        return strings[1] + serviceName;
    }

    private static char[] decodeChars(final String string) {
        final char[] chars = string.toCharArray();
        if (chars.length == 1) chars[0] ^= 110;
        return chars;
    }

    /**
     * Index modulo 5 picks the XOR constant for each char; the array is edited in place and the
     * result interned.
     */
    private static String decodeString(final char[] chars) {
        int i = 0;
        for (final int j = chars.length; j > i; ++i) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 1;
                    break;
                case 1:
                    chars[i] ^= 78;
                    break;
                case 2:
                    chars[i] ^= 89;
                    break;
                case 3:
                    chars[i] ^= 20;
                    break;
                default:
                    chars[i] ^= 110;
                    break;
            }
        }
        return new String(chars).intern();
    }
}
