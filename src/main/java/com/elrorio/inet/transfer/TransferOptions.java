package com.elrorio.inet.transfer;

/**
 * How a file copy transfer moves a file's data: the size of the blocks it copies.
 */
public class TransferOptions
{
    /**
     * The number of bytes copied per read and write of a file's data, the same for every transfer.
     */
    private static final int BUFFER_SIZE = 8192;

    public int getBufferSize()
    {
        return BUFFER_SIZE;
    }
}
