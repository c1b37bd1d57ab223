package com.elrorio.inet;

/**
 * Compression algorithm of the transport: makes the compressors of a session's packets.
 */
public interface CompressionFactory
{
    /**
     * Each call makes a compressor for the packets this side sends.
     */
    StreamCompressor createCompressor();

    /**
     * Each call makes a decompressor for the packets the peer sends.
     */
    StreamCompressor createDecompressor();
}
