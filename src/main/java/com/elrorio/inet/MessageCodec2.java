package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec of the data messages of a session (the {@link AbstractDataCommand}s):
 * registered in the session under its message type number and under each
 * message class it writes.
 */
public interface MessageCodec2 {

    /**
     * Returns the message type number that this codec reads.
     * @return the type number
     */
    int getId();

    /**
     * Returns the message classes that this codec writes.
     * @return the classes
     */
    Class[] getMessageClasses();

    /**
     * Writes the fields of a message (without its type number).
     * @param message the message
     * @param out the stream
     * @throws IOException on a write error
     */
    void write(AbstractDataCommand message, OutputStream out) throws IOException;

    /**
     * Reads the fields of a message whose type number was read already.
     * @param session the session the message arrived on
     * @param in the stream
     * @return the message
     * @throws IOException on a read error
     */
    AbstractDataCommand read(Session session, InputStream in) throws IOException;
}
