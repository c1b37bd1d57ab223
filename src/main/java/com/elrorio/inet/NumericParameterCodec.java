package com.elrorio.inet;

import com.elrorio.inet.protocol.Command;

import java.io.IOException;

/**
 * Codec of the FTP server's command with a number for parameter, a storage size to reserve, which the
 * server takes without doing anything ({@link NoActionEvent}); a parameter that is no number is refused.
 */
public class NumericParameterCodec extends ParameterCodec {

    public Class getCommandClass() {
        return NoActionEvent.class;
    }

    protected Command create(Session session, String value) throws IOException {
        try {
            Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            throw new IOException(value, e);
        }
        return new NoActionEvent(session);
    }
}
