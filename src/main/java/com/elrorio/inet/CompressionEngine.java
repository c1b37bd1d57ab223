/*
 * Wraps a java.util.zip Deflater or Inflater behind public buffer fields. The caller calls
 * initDeflate or initInflate, sets the input and output ranges, then calls deflate or inflate
 * repeatedly, and each call moves the ranges and totals on through moveOn. The end methods end a
 * stream that was made, and free drops both.
 */
package com.elrorio.inet;

import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Deflate or inflate stream state: the caller sets the input and output ranges, then deflates or
 * inflates with a flush mode (0 none, 2 sync, 3 full, 4 finish); the ranges move on by what was
 * used. The calls return 0, 1 at the end of the stream, or a negative code with {@link #message}.
 */
public class CompressionEngine
{
    private static final int FINISH = 4;

    public static boolean fallback;

    public byte[] input;
    public int inputOffset;
    public int inputLength;
    public byte[] output;
    public int outputOffset;
    public int outputLength;
    public String message;
    public long totalIn;
    public long totalOut;

    private Deflater deflater;
    private Inflater inflater;

    public void initDeflate(int level)
    {
        deflater = new Deflater(level);
    }

    public void initInflate()
    {
        inflater = new Inflater();
    }

    /**
     * Hands the whole remaining input range to the deflater on every call, so the caller must keep
     * the range as moveOn left it. Flush 4 calls finish() and then deflates with NO_FLUSH, since
     * only 2 and 3 pick a flush mode.
     */
    public int deflate(int flush)
    {
        if (inputLength > 0)
        {
            deflater.setInput(input, inputOffset, inputLength);
        }
        if (flush == FINISH)
        {
            deflater.finish();
        }
        int mode = flush == 2 ? Deflater.SYNC_FLUSH : flush == 3 ? Deflater.FULL_FLUSH : Deflater.NO_FLUSH;
        // The bytes used by this call are the growth of the read count: with inputLength 100 and
        // 60 bytes read, 40 remain and inputOffset moves on by 60.
        long read = deflater.getBytesRead();
        int count = deflater.deflate(output, outputOffset, outputLength, mode);
        moveOn(inputLength - (int) (deflater.getBytesRead() - read), count);
        return deflater.finished() ? 1 : 0;
    }

    public int inflate(int flush)
    {
        if (inputLength > 0)
        {
            inflater.setInput(input, inputOffset, inputLength);
        }
        try
        {
            int count = inflater.inflate(output, outputOffset, outputLength);
            // With no input given on this call, 0 remains and nothing counts as used. A dictionary
            // request or a DataFormatException returns -3 with its text in message.
            moveOn(inputLength > 0 ? inflater.getRemaining() : 0, count);
            if (inflater.needsDictionary())
            {
                message = "need dictionary";
                return -3;
            }
            return inflater.finished() ? 1 : 0;
        }
        catch (DataFormatException e)
        {
            message = e.getMessage();
            return -3;
        }
    }

    /**
     * Moves the input range past the used bytes and the output range past the produced ones, and
     * adds both to the running totals.
     */
    private void moveOn(int remaining, int produced)
    {
        int used = inputLength - remaining;
        inputOffset += used;
        inputLength = remaining;
        totalIn += used;
        outputOffset += produced;
        outputLength -= produced;
        totalOut += produced;
    }

    public void endDeflate()
    {
        if (deflater != null)
        {
            deflater.end();
        }
    }

    public void endInflate()
    {
        if (inflater != null)
        {
            inflater.end();
        }
    }

    public void free()
    {
        deflater = null;
        inflater = null;
    }
}
