package com.elrorio.inet;

import java.io.IOException;

/**
 * Thrown when data can't be compressed or decompressed.
 */
public class CompressionException extends IOException
{
    /**
     * Being an IOException, it is caught wherever IOException is caught.
     */
    public CompressionException(String message)
    {
        super(message);
    }
}
