package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec of the data of one type of channel request: {@link DefaultMessageRegistry} writes and reads
 * the request's channel, type and reply flag, and hands the rest to the codec of the type.
 */
public interface RequestCodec {

    /**
     * Returns the request type that this codec reads.
     */
    String getRequestType();

    /**
     * Returns the request classes that this codec writes.
     */
    Class[] getRequestClasses();

    /**
     * Writes only the data of the type; the registry already wrote channel, type and reply flag.
     */
    void write(CommandBase command, OutputStream out) throws IOException;

    /**
     * Channel and reply flag come already read by the registry; the stream holds the rest.
     */
    CommandBase read(Session session, long channel, boolean wantReply, InputStream in) throws IOException;
}
