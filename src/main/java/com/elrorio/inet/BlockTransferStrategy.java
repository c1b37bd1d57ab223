/*
 * Moves a file between a local stream and the connection in block framing. copy reads up to 65535
 * bytes at a time and writes each chunk behind a zero descriptor byte and its 16-bit length, then
 * ends with an empty block whose descriptor is 64. transfer reads blocks and writes their payloads
 * until one has the 64 bit set. When compressed, the framed stream as a whole is deflated or
 * inflated. The listener hears of each block and, once, of the end or the failure.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Transfer;
import com.elrorio.inet.protocol.TransferListener;
import com.elrorio.util.IOTools;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * {@link Transfer} in block mode: on the connection the data goes in blocks of a descriptor byte, a
 * 16-bit byte count and the bytes; the last block's descriptor marks the end of the file. The
 * blocks are deflated when compressed.
 */
public class BlockTransferStrategy implements Transfer
{
    private static final int END_OF_FILE = 64;
    /**
     * 0xffff is the largest count an unsigned 16-bit field can hold, so even a full buffer's count
     * fits the writeShort length.
     */
    private static final int BLOCK_SIZE = 0xffff;

    private final boolean compressed;

    public BlockTransferStrategy()
    {
        this(false);
    }

    public BlockTransferStrategy(boolean compressed)
    {
        this.compressed = compressed;
    }

    public void copy(InputStream from, OutputStream to, TransferListener listener)
    {
        Throwable error = null;
        long total = 0;
        try
        {
            DeflaterOutputStream deflater = compressed ? new DeflaterOutputStream(to) : null;
            DataOutputStream out = new DataOutputStream(deflater != null ? deflater : to);
            byte[] block = new byte[BLOCK_SIZE];
            for (int count = from.read(block); count >= 0; count = from.read(block))
            {
                // Descriptor 0 marks an ordinary data block; for example, a 70000-byte file goes
                // out as blocks of 65535 and 4465 bytes, followed by the end block.
                out.writeByte(0);
                out.writeShort(count);
                out.write(block, 0, count);
                total += count;
                listener.dataTransferred(this, count, total);
            }
            // The end marker rides on a zero-length block of its own, after all the data.
            out.writeByte(END_OF_FILE);
            out.writeShort(0);
            if (deflater != null)
            {
                deflater.finish();
            }
            out.flush();
        }
        catch (Throwable e)
        {
            error = e;
        }
        finally
        {
            IOTools.close(from);
            listener.transferCompleted(this, total, error);
        }
    }

    public void transfer(InputStream from, OutputStream to, TransferListener listener)
    {
        Throwable error = null;
        long total = 0;
        try
        {
            DataInputStream in = new DataInputStream(compressed ? new InflaterInputStream(from) : from);
            byte[] block = new byte[BLOCK_SIZE];
            int descriptor;
            do
            {
                // Only the 64 bit is tested, so other descriptor bits keep the loop running, and
                // the marked block's own payload is still written before it stops. A stream that
                // ends inside a header or payload makes readUnsignedByte, readUnsignedShort or
                // readFully throw EOFException, which is passed to the listener.
                descriptor = in.readUnsignedByte();
                int count = in.readUnsignedShort();
                in.readFully(block, 0, count);
                to.write(block, 0, count);
                total += count;
                listener.dataTransferred(this, count, total);
            }
            while ((descriptor & END_OF_FILE) == 0);
            to.flush();
        }
        catch (Throwable e)
        {
            error = e;
        }
        finally
        {
            IOTools.close(to);
            listener.transferCompleted(this, total, error);
        }
    }
}
