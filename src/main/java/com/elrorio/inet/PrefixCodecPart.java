package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec of the authentication request that names no method's data ({@link DefaultCredentials}):
 * a client sends it first to learn the methods it may use.
 */
public final class PrefixCodecPart implements AuthRequestCodec {

    public String getName() {
        return DefaultCredentials.DEFAULT_TEXT;
    }

    public Class[] getSupportedTypes() {
        return new Class[]{DefaultCredentials.class};
    }

    /**
     * Writes nothing: the request carries only the user and service, which are passed separately.
     */
    public void write(CommandBase command, OutputStream out) throws IOException {
    }

    public CommandBase read(Session session, byte[] user, byte[] service, InputStream in) throws IOException {
        // Reads nothing from in; the user and service come as arguments.
        return new DefaultCredentials(session, user, service);
    }
}
