package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec of the type-specific part of a channel open request; the channel's id, window size and
 * packet size come before it.
 */
public interface ChannelPacketCodec
{
    /**
     * Returns the channel type's name.
     *
     * @return channel type
     */
    String getName();

    /**
     * Returns the command classes that this codec handles.
     */
    Class[] getSupportedTypes();

    /**
     * Writes only the type-specific part. The sender id, window and packet size are written before
     * it, elsewhere.
     */
    void write(CommandBase command, OutputStream out) throws IOException;

    /**
     * Reads the type-specific part of a request.
     *
     * @param session     session
     * @param channelId   sender's channel id
     * @param windowSize  initial window size
     * @param packetSize  maximum packet size
     * @param in          the rest of the request
     * @return request
     * @throws IOException if the request can't be read
     */
    CommandBase read(Session session, long channelId, long windowSize, long packetSize, InputStream in)
            throws IOException;
}
