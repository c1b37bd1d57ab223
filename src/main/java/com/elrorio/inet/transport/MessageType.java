package com.elrorio.inet.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One kind of message of a {@link MessageCodec}: its id byte (not 0, which ends a sequence), its
 * class, and how it is written and read.
 */
public interface MessageType {

    /**
     * Never 0, because a zero id byte ends a sequence and could not be told apart from this type.
     */
    int getId();

    Class getMessageClass();

    /**
     * Writes the id byte, then the message.
     */
    void encode(Message message, OutputStream out) throws IOException;

    /**
     * Reads a message whose id byte was read already.
     */
    Message decode(InputStream in) throws IOException;
}
