package com.elrorio.inet;

import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Inflating stream state: the caller sets the input and output ranges, then inflates; the ranges
 * move on by what was used.
 */
public class InflateStream
{
    /**
     * The input range is handed to the inflater again on every call; after each call it covers
     * only the bytes not yet used.
     */
    public byte[] input;
    public int inputOffset;
    public int inputLength;
    public byte[] output;
    public int outputOffset;
    public int outputAvailable;

    /**
     * init and initNoWrap replace this inflater, so any earlier stream's state is dropped.
     */
    private Inflater inflater = new Inflater();

    /**
     * Starts a zlib stream (with header and checksum).
     */
    public void init()
    {
        inflater = new Inflater();
    }

    /**
     * Starts a raw deflate stream (without header and checksum).
     *
     * @param windowBits ignored: the window is the largest
     */
    public void initNoWrap(int windowBits)
    {
        inflater = new Inflater(true);
    }

    /**
     * Inflates the input into the output.
     *
     * @param flush ignored: all output that fits is made
     * @return 0 on success, -3 if the input isn't valid
     */
    public int inflate(int flush)
    {
        inflater.setInput(input, inputOffset, inputLength);
        try
        {
            int count = inflater.inflate(output, outputOffset, outputAvailable);
            outputOffset += count;
            outputAvailable -= count;
        }
        catch (DataFormatException e)
        {
            // On bad data neither range moves.
            return -3;
        }
        // Example: inputLength 100 and 30 bytes left over gives used 70, so inputOffset grows by
        // 70 and inputLength becomes 30.
        int used = inputLength - inflater.getRemaining();
        inputOffset += used;
        inputLength -= used;
        return 0;
    }

    public int inflateNoWrap(int flush)
    {
        return inflate(flush);
    }
}
