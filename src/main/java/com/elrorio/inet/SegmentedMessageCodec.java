/*
 * Converts the name reply, message 104, between an ArrayEvent and the stream; write and read take
 * the fields in the same order.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes the reply that names files ({@link ArrayEvent}): request
 * id, count, and for each file its name, its listing line and its attributes.
 */
public class SegmentedMessageCodec implements MessageCodec2 {

    public int getId() {
        return 104;
    }

    public Class[] getMessageClasses() {
        return new Class[] {ArrayEvent.class};
    }

    public void write(AbstractDataCommand command, OutputStream out) throws IOException {
        ArrayEvent reply = (ArrayEvent) command;
        FileRecord[] items = reply.getItems();
        UInt32.writeUInt32(reply.getId(), out);
        // The count tells the reader how many entries follow. With two files, the stream holds the
        // id and 2, then the name, listing and attributes of the first file, then those of the
        // second. An empty array writes 0 and no entries.
        UInt32.writeUInt32(items.length, out);
        for (int i = 0; i < items.length; i++) {
            BinaryData.writeBlock(items[i].getNameBytes(), out);
            BinaryData.writeBlock(items[i].getListingBytes(), out);
            CommandPayloadCodec.write(items[i].getAttributes(), out);
        }
    }

    public AbstractDataCommand read(Session session, InputStream in) throws IOException {
        long id = UInt32.readUInt32(in);
        // The loop runs exactly this many times, so a zero count gives an empty array.
        int count = (int) UInt32.readUInt32(in);
        FileRecord[] items = new FileRecord[count];
        for (int i = 0; i < count; i++) {
            byte[] name = BinaryData.readBlock(in);
            byte[] listing = BinaryData.readBlock(in);
            items[i] = new FileRecord(name, listing, CommandPayloadCodec.read(in));
        }
        return new ArrayEvent(session, id, items);
    }
}
