package com.elrorio.inet;

import com.elrorio.inet.connection.ClientException;
import com.elrorio.inet.connection.ProtocolClient;

/**
 * An operation that a protocol client runs against its server once all its values are set.
 */
public interface ClientOperation {

    /**
     * @return whether all values that the operation needs are set.
     */
    boolean isComplete();

    /**
     * Sends the operation's request through the client and checks the server's response.
     *
     * @param client the client to send through
     * @throws ClientException if the server refuses the operation
     */
    void validate(ProtocolClient client) throws ClientException;
}
