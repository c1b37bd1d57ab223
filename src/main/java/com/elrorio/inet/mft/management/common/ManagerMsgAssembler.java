package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.Session;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes the body of a manager message of one type and reads it back.
 * A session holds its assemblers as options under the message type and under the message class.
 */
public interface ManagerMsgAssembler {

    /**
     * Returns the type number that stands for the message on the wire.
     */
    int getMessageType();

    /**
     * Returns the class of the messages that this assembler handles.
     */
    Class getMessageClass();

    /**
     * Writes the body of the message.
     */
    void store(ManagerMsg message, OutputStream out) throws IOException;

    /**
     * Reads the body of a message and makes the message.
     */
    ManagerMsg restore(Session session, long id, InputStream in) throws IOException;
}
