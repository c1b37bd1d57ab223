/*
 * Converts an AccessEntry array to and from one length-prefixed block. write builds the whole
 * entry list in a memory buffer and then emits it as a single block. read takes the whole block
 * first and parses the count and the entries from that copy, so parsing stays inside the block's
 * bytes.
 */
package com.elrorio.inet;

import com.elrorio.inet.file.AccessEntry;
import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes the access control list of a file's attributes ({@link DirectoryListing}): one
 * string that holds the count of entries, then each entry's type, flags, access mask and who.
 */
public final class AccessEntryCodec {

    private AccessEntryCodec() {
    }

    public static AccessEntry[] read(InputStream in) throws IOException {
        InputStream list = new ByteArrayInputStream(BinaryData.readBlock(in));
        // The count at the head of the block sizes the array; reading stops after that many
        // entries, and any bytes left in the block are ignored.
        AccessEntry[] entries = new AccessEntry[UInt32.readUInt32AsInt(list)];
        for (int i = 0; i < entries.length; i++) {
            int type = UInt32.readUInt32AsInt(list);
            int flags = UInt32.readUInt32AsInt(list);
            int mask = UInt32.readUInt32AsInt(list);
            entries[i] = new AccessEntry(type, flags, mask, BinaryData.readText(list));
        }
        return entries;
    }

    public static void write(AccessEntry[] entries, OutputStream out) throws IOException {
        Assert.notNull(entries);
        // The list is buffered so that writeBlock can put its length in front of it; for two
        // entries the buffer holds the count 2, then two groups of type, flags, mask and who.
        ByteArrayOutputStream list = new ByteArrayOutputStream();
        UInt32.writeUInt32(entries.length, list);
        for (int i = 0; i < entries.length; i++) {
            UInt32.writeIntValue(entries[i].getType(), list);
            UInt32.writeIntValue(entries[i].getFlags(), list);
            UInt32.writeIntValue(entries[i].getMask(), list);
            // Fields go out in the same order read takes them back: type, flags, mask, then who as
            // text.
            BinaryData.writeText(entries[i].getWho(), list);
        }
        BinaryData.writeBlock(list.toByteArray(), out);
    }
}
