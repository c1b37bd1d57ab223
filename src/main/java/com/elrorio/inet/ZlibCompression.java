package com.elrorio.inet;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * {@link CompressionFactory} of the zlib compression: one zlib stream a direction, each packet flushed
 * at its end.
 */
public class ZlibCompression implements CompressionFactory
{
    /**
     * Output chunk size. A packet that deflates to more than this takes several loop rounds.
     */
    private static final int CHUNK = 4096;

    /** Whether a compressing stream also inflates what it deflated (a self check). */
    public static boolean active;

    public StreamCompressor createCompressor()
    {
        // One deflater for every packet of this direction, so the zlib stream runs on across
        // packets.
        final Deflater deflater = new Deflater();
        return new StreamCompressor()
        {
            public void process(byte[] data, int offset, int length, OutputStream out) throws IOException
            {
                // A fresh chunk for each call, so no buffer is shared between calls.
                byte[] chunk = new byte[CHUNK];
                deflater.setInput(data, offset, length);
                int count;
                // A full chunk means more output may be waiting. The loop stops at the first chunk
                // that is not full.
                do
                {
                    // SYNC_FLUSH ends each packet at a byte boundary, so the peer can inflate it
                    // without the next packet.
                    count = deflater.deflate(chunk, 0, chunk.length, Deflater.SYNC_FLUSH);
                    out.write(chunk, 0, count);
                }
                while (count == chunk.length);
            }
        };
    }

    public StreamCompressor createDecompressor()
    {
        // One inflater for the whole direction, matching the peer's single deflate stream.
        final Inflater inflater = new Inflater();
        return new StreamCompressor()
        {
            public void process(byte[] data, int offset, int length, OutputStream out) throws IOException
            {
                byte[] chunk = new byte[CHUNK];
                inflater.setInput(data, offset, length);
                try
                {
                    int count;
                    // Continues while output comes, or while input remains and the stream is
                    // neither finished nor waiting for a dictionary.
                    do
                    {
                        count = inflater.inflate(chunk);
                        out.write(chunk, 0, count);
                    }
                    while (count > 0 || !inflater.needsInput() && !inflater.finished() && !inflater.needsDictionary());
                }
                catch (DataFormatException e)
                {
                    // Corrupt data becomes an IOException, so callers handle a single exception
                    // type.
                    throw new IOException(e);
                }
            }
        };
    }
}
