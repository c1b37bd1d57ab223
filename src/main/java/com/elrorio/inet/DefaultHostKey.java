package com.elrorio.inet;

/**
 * {@link HostKeyFactory} of the compression that leaves the packets as they are.
 */
public class DefaultHostKey implements HostKeyFactory
{
    public StreamCompressor createCompressor()
    {
        return new NullCompressor();
    }

    public StreamCompressor createDecompressor()
    {
        return new NullCompressor();
    }
}
