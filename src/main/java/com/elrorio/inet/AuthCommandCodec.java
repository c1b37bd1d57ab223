package com.elrorio.inet;

import com.elrorio.inet.protocol.Command;
import com.elrorio.inet.protocol.CommandCodec;

/**
 * Codec of the FTP command that asks to secure the control connection with the mechanism it names
 * ({@link AuthEvent}).
 */
public class AuthCommandCodec extends ParameterCodec implements CommandCodec {

    public Class getCommandClass() {
        return AuthEvent.class;
    }

    /**
     * The command's parameter is used as the mechanism name, as given.
     */
    protected Command create(Session session, String mechanism) {
        return new AuthEvent(session, mechanism);
    }
}
