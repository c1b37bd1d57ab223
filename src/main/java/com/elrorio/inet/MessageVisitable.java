package com.elrorio.inet;

import com.elrorio.inet.connection.Message;

import java.io.IOException;

/**
 * A file transfer request that hands itself to the {@link MessageVisitor4}
 * that serves it.
 */
public interface MessageVisitable {

    /**
     * Hands this request to the visitor's method for its class.
     * @param visitor the visitor
     * @return the reply of the visitor
     * @throws IOException on an I/O error while serving the request
     */
    Message accept(MessageVisitor4 visitor) throws IOException;
}
