package com.elrorio.inet;

/**
 * {@link CompressionFactory} of the compression that leaves the packets as they are.
 */
public class NoCompression implements CompressionFactory
{
    /**
     * A new pass-through instance for each direction; both directions use the same class.
     */
    public StreamCompressor createCompressor()
    {
        return new NullCompressor();
    }

    public StreamCompressor createDecompressor()
    {
        return new NullCompressor();
    }
}
