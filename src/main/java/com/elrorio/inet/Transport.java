package com.elrorio.inet;

import java.io.IOException;

/**
 * A connection that carries requests that belong to no channel.
 */
public interface Transport {

    /**
     * Sends a request and, if a reply is wanted, waits for the peer's answer.
     * @param request the request's name
     * @param wantReply whether the peer must answer
     * @param data the request's data
     * @return the peer's answer, or <code>null</code> if none was wanted
     * @throws IOException if the connection fails or the peer refuses
     */
    Reply exchange(String request, boolean wantReply, byte[] data) throws IOException;
}
