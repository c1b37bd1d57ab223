/*
 * Translates rename requests, message 18, between the stream and a CredentialEvent, which keeps
 * the old path in its user field and the new path in its password field.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec of the rename request ({@link CredentialEvent}): the request id, the
 * old path and the new path.
 */
public class RenameRequestCodec implements MessageCodec2 {

    public int getId() {
        return 18;
    }

    public Class[] getMessageClasses() {
        return new Class[] {CredentialEvent.class};
    }

    public void write(AbstractDataCommand message, OutputStream out) throws IOException {
        CredentialEvent rename = (CredentialEvent) message;
        UInt32.writeUInt32(rename.getId(), out);
        BinaryData.writeBlock(rename.getUserBytes(), out);
        BinaryData.writeBlock(rename.getPasswordBytes(), out);
    }

    /**
     * Reads the fields in the order that write emits them: the id, then the old path, then the new
     * path.
     */
    public AbstractDataCommand read(Session session, InputStream in) throws IOException {
        long id = UInt32.readUInt32(in);
        byte[] oldPath = BinaryData.readBlock(in);
        byte[] newPath = BinaryData.readBlock(in);
        return new CredentialEvent(session, id, oldPath, newPath);
    }
}
