/*
 * Codec for message id 200. The request id and extension name are framed, but the data carries no
 * length. Read therefore takes everything left in the stream as the data.
 */
package com.elrorio.inet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes a request for an extension: request id, the extension's
 * name and the rest of the packet ({@link ExtendedRequest}).
 */
public class ExtendedRequestCodec implements MessageCodec2 {

    public int getId() {
        return 200;
    }

    public Class[] getMessageClasses() {
        return new Class[] {ExtendedRequest.class};
    }

    public void write(AbstractDataCommand command, OutputStream out) throws IOException {
        ExtendedRequest request = (ExtendedRequest) command;
        UInt32.writeUInt32(request.getId(), out);
        BinaryData.writeBlock(request.getExtension(), out);
        // The data is written unframed, matching read, which treats all remaining bytes as data.
        out.write(request.getData());
    }

    public AbstractDataCommand read(Session session, InputStream in) throws IOException {
        long id = UInt32.readUInt32(in);
        byte[] name = BinaryData.readBlock(in);
        ByteArrayOutputStream rest = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies in chunks of 4096 bytes until read returns no more. When nothing follows the
        // name, the data is an empty array.
        for (int n; (n = in.read(buffer)) > 0; ) {
            rest.write(buffer, 0, n);
        }
        return new ExtendedRequest(session, id, name, rest.toByteArray());
    }
}
