/*
 * Codec with id 12 for LongBytesMessage. write emits the sequence number as an unsigned 32-bit
 * value followed by the data block. read consumes the same two fields in the same order and builds
 * the message for the given session.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LongBytesMessageCodec implements MessageCodec2 {
    public int getId() {
        return 12;
    }

    public Class[] getMessageClasses() {
        return new Class[] { LongBytesMessage.class };
    }

    public void write(AbstractDataCommand message, OutputStream out) throws IOException {
        // Any other message type throws ClassCastException; getMessageClasses declares only
        // LongBytesMessage.
        LongBytesMessage typedMessage = (LongBytesMessage)message;

        UInt32.writeUInt32(typedMessage.getSequenceNumber(), out);
        BinaryData.writeBlock(typedMessage.getData(), out);
    }

    public AbstractDataCommand read(Session source, InputStream in) throws IOException {
        long seqNo = UInt32.readUInt32(in);
        byte[] data = BinaryData.readBlock(in);
        return new LongBytesMessage(source, seqNo, data);
    }
}
