/*
 * Copies a file's bytes unchanged between a local stream and the connection in 8192-byte chunks,
 * with optional deflate compression on the connection side. copy sends a local source out,
 * deflating it when compressed, and closes the source. transfer receives from the connection,
 * inflating it when compressed, and closes the destination. Both report each chunk to the
 * listener, then report the final total or the caught error once.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Transfer;
import com.elrorio.inet.protocol.TransferListener;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * {@link Transfer} of a file's bytes as they are (image type), deflated on the connection when
 * compressed.
 */
public class BinaryTransferStrategy implements Transfer
{
    private static final int BUFFER_SIZE = 8192;

    private final boolean compressed;

    public BinaryTransferStrategy()
    {
        this(false);
    }

    public BinaryTransferStrategy(boolean compressed)
    {
        this.compressed = compressed;
    }

    public void copy(InputStream from, OutputStream to, TransferListener listener)
    {
        Throwable error = null;
        long total = 0;
        try
        {
            OutputStream out = compressed ? new DeflaterOutputStream(to) : to;
            total = pump(from, out, listener);
            // finish writes the deflater's remaining compressed data and trailer without closing
            // the connection stream; flush alone does not push that pending deflate output.
            if (out instanceof DeflaterOutputStream)
            {
                ((DeflaterOutputStream) out).finish();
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
            // Runs on success and on failure; total stays 0 when pump throws, because it is only
            // assigned when pump returns.
            listener.transferCompleted(this, total, error);
        }
    }

    public void transfer(InputStream from, OutputStream to, TransferListener listener)
    {
        Throwable error = null;
        long total = 0;
        try
        {
            total = pump(compressed ? new InflaterInputStream(from) : from, to, listener);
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

    private long pump(InputStream in, OutputStream out, TransferListener listener) throws IOException
    {
        byte[] buffer = new byte[BUFFER_SIZE];
        long total = 0;
        // read returns -1 only at end of stream, so a zero count simply writes nothing and the
        // loop goes on.
        for (int count = in.read(buffer); count >= 0; count = in.read(buffer))
        {
            out.write(buffer, 0, count);
            total += count;
            listener.dataTransferred(this, count, total);
        }
        return total;
    }
}
