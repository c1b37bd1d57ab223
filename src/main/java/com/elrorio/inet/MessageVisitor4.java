package com.elrorio.inet;

import com.elrorio.inet.connection.Message;

import java.io.IOException;

/**
 * Serves the file transfer requests: each {@link MessageVisitable} request
 * calls the method for its class and returns its reply.
 */
public interface MessageVisitor4 {

    /**
     * Serves a {@link FileMessage}.
     * @param message the request
     * @return the reply
     * @throws IOException on an I/O error
     */
    Message visit(FileMessage message) throws IOException;

    /**
     * Serves a {@link HandleAttributesMessage}.
     * @param message the request
     * @return the reply
     * @throws IOException on an I/O error
     */
    Message visit(HandleAttributesMessage message) throws IOException;

    /**
     * Serves a {@link HandleMessage}.
     * @param message the request
     * @return the reply
     * @throws IOException on an I/O error
     */
    Message visit(HandleMessage message) throws IOException;

    /**
     * Serves a {@link PathAttrsMessage}.
     * @param message the request
     * @return the reply
     * @throws IOException on an I/O error
     */
    Message visit(PathAttrsMessage message) throws IOException;

    /**
     * Serves a {@link PathEntry}.
     * @param message the request
     * @return the reply
     * @throws IOException on an I/O error
     */
    Message visit(PathEntry message) throws IOException;

    /**
     * Serves a {@link PathMessage}.
     * @param message the request
     * @return the reply
     * @throws IOException on an I/O error
     */
    Message visit(PathMessage message) throws IOException;

    /**
     * Serves a {@link PathMessage2}.
     * @param message the request
     * @return the reply
     * @throws IOException on an I/O error
     */
    Message visit(PathMessage2 message) throws IOException;

    /**
     * Serves a {@link PathMessage3}.
     * @param message the request
     * @return the reply
     * @throws IOException on an I/O error
     */
    Message visit(PathMessage3 message) throws IOException;

    /**
     * Serves a {@link ReadRequest}.
     * @param message the request
     * @return the reply
     * @throws IOException on an I/O error
     */
    Message visit(ReadRequest message) throws IOException;

    /**
     * Serves a {@link VersionMessage}.
     * @param message the request
     * @return the reply
     * @throws IOException on an I/O error
     */
    Message visit(VersionMessage message) throws IOException;
}
