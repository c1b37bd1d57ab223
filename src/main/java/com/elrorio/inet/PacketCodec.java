package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec of the request-specific part of a global request ({@link MessageRegistry}); the request's
 * name and its want-reply flag come before it.
 */
public interface PacketCodec
{
    /**
     * Returns the name of the request.
     *
     * @return request name
     */
    String getName();

    /**
     * The command classes that writeMessage writes.
     */
    Class[] getMessageClasses();

    /**
     * Writes only the request-specific part; the request's name and want-reply flag come before it
     * and are not written here.
     */
    void writeMessage(CommandBase command, OutputStream out) throws IOException;

    /**
     * Reads the request-specific part of a request.
     *
     * @param session   session
     * @param name      the request's name as sent
     * @param wantReply whether the peer wants a reply
     * @param in        the rest of the packet
     * @return the request
     */
    CommandBase readMessage(Session session, byte[] name, boolean wantReply, InputStream in) throws IOException;
}
