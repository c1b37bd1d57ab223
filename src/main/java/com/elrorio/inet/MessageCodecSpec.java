package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec of the transport messages of a session (the {@link CommandBase}s):
 * registered in the session under its message number and under each message
 * class it writes; the packet codec looks it up to write and read a payload.
 */
public interface MessageCodecSpec {

    /**
     * Returns the message number that this codec reads.
     * @return the message number
     */
    int getMessageId();

    /**
     * Returns the message classes that this codec writes.
     * @return the classes
     */
    Class[] getMessageClasses();

    /**
     * Writes the fields of a message (after its message number).
     * @param message the message
     * @param out the stream
     * @throws IOException on a write error
     */
    void write(CommandBase message, OutputStream out) throws IOException;

    /**
     * Reads the fields of a message whose number was read already.
     * @param session the session the message arrived on
     * @param in the stream
     * @return the message
     * @throws IOException on a read error
     */
    CommandBase read(Session session, InputStream in) throws IOException;
}
