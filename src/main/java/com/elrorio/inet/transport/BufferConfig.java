package com.elrorio.inet.transport;

/**
 * The sizes of the input and output buffers of a channel.
 */
public interface BufferConfig {

    /**
     * One size for each direction; neither is checked here.
     */
    int getInputBufferSize();

    int getOutputBufferSize();
}
