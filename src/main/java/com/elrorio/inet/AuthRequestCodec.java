package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec of the method-specific part of a user authentication request (e.g. a password or a
 * public key); the request's user and service name come before it.
 */
public interface AuthRequestCodec
{
    /**
     * Returns the authentication method's name.
     *
     * @return method name
     */
    String getName();

    /**
     * Returns the request classes that this codec writes, which are the types its write method may
     * be handed.
     */
    Class[] getSupportedTypes();

    /**
     * Writes only the method-specific part; the caller writes the user and service name before it.
     */
    void write(CommandBase command, OutputStream out) throws IOException;

    /**
     * Reads the method-specific part of a request.
     *
     * @param session session
     * @param user    user name's bytes
     * @param service service name's bytes
     * @param in      the rest of the request
     * @return request
     * @throws IOException if the request can't be read
     */
    CommandBase read(Session session, byte[] user, byte[] service, InputStream in) throws IOException;
}
