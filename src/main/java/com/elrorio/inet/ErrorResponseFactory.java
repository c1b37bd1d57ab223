/*
 * Turns a reply into a ClientException. A reply whose exact class is LocalizedMessage goes through
 * ErrorMapper with its message text. Any other reply becomes an UnexpectedResponseException
 * carrying both the request and the reply.
 */
package com.elrorio.inet;

import com.elrorio.inet.connection.ClientException;
import com.elrorio.inet.connection.ErrorMapper;
import com.elrorio.inet.connection.Message;
import com.elrorio.inet.connection.UnexpectedResponseException;

public class ErrorResponseFactory extends ReaderInfo {
    @Override
    protected ClientException createResponse(Message tx, Message rx) {
        // The exact-class comparison sends a subclass of LocalizedMessage to the
        // unexpected-response branch.
        if (rx.getClass().equals(LocalizedMessage.class)) {
            LocalizedMessage localizedMessage = (LocalizedMessage)rx;
            return ErrorMapper.fromResponse(localizedMessage, localizedMessage.getMessage());
        } else {
            return new UnexpectedResponseException(tx, rx);
        }
    }

}
