/*
 * Encodes and decodes file attributes as a 32-bit flag word followed only by the fields whose
 * flags are set, in a fixed order: size, owner and group, permissions, then access and
 * modification times. read mirrors write field for field and skips any extended name/value pairs,
 * so the two must change together.
 */
package com.elrorio.inet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes the {@link CommandPayload} file attributes of a packet: the flags, then each
 * attribute that a flag announces, then the extended attributes (skipped when read, none written).
 */
public final class CommandPayloadCodec
{
    /**
     * Top flag bit, announcing that extended attribute pairs follow.
     */
    private static final long EXTENDED = 0x80000000L;

    private CommandPayloadCodec()
    {
    }

    public static void write(CommandPayload payload, OutputStream out) throws IOException
    {
        // Widening to long keeps the bit pattern of a negative int, and clearing the extended bit
        // matches writing no pairs; e.g. int 0x80000005 becomes 5.
        UInt32.writeUInt32(payload.getFlags() & 0xffffffffL & ~EXTENDED, out);
        if (payload.has(CommandPayload.SIZE))
        {
            // Size is an 8-byte big-endian value, not a 32-bit one.
            new DataOutputStream(out).writeLong(payload.getSize());
        }
        if (payload.has(CommandPayload.UIDGID))
        {
            UInt32.writeUInt32(payload.getUid(), out);
            UInt32.writeUInt32(payload.getGid(), out);
        }
        if (payload.has(CommandPayload.PERMISSIONS))
        {
            UInt32.writeUInt32(payload.getPermissions(), out);
        }
        if (payload.has(CommandPayload.ACMODTIME))
        {
            UInt32.writeUInt32(payload.getAccessTime(), out);
            UInt32.writeUInt32(payload.getModificationTime(), out);
        }
    }

    public static CommandPayload read(InputStream in) throws IOException
    {
        // Attributes whose flag is absent stay 0 in the result.
        long flags = UInt32.readUInt32(in);
        long size = 0;
        long uid = 0;
        long gid = 0;
        long permissions = 0;
        long accessTime = 0;
        long modificationTime = 0;
        if ((flags & CommandPayload.SIZE) != 0)
        {
            size = new DataInputStream(in).readLong();
        }
        if ((flags & CommandPayload.UIDGID) != 0)
        {
            uid = UInt32.readUInt32(in);
            gid = UInt32.readUInt32(in);
        }
        if ((flags & CommandPayload.PERMISSIONS) != 0)
        {
            permissions = UInt32.readUInt32(in);
        }
        if ((flags & CommandPayload.ACMODTIME) != 0)
        {
            accessTime = UInt32.readUInt32(in);
            modificationTime = UInt32.readUInt32(in);
        }
        if ((flags & EXTENDED) != 0)
        {
            // Each extended pair is a name block and a data block, read and discarded.
            for (long count = UInt32.readUInt32(in); count > 0; count--)
            {
                BinaryData.readBlock(in);
                BinaryData.readBlock(in);
            }
        }
        // With bit 31 cleared the flags fit a non-negative int, so the cast loses nothing.
        return new CommandPayload((int) (flags & ~EXTENDED), size, uid, gid, permissions, accessTime,
                                  modificationTime);
    }
}
