package com.elrorio.inet;

import com.elrorio.inet.protocol.Command;

/**
 * Codec of the FTP server's command with a path for parameter, a file system to mount, which the server
 * takes without doing anything ({@link NoActionEvent}).
 */
public class PathParameterCodec extends ParameterCodec {

    public Class getCommandClass() {
        return NoActionEvent.class;
    }

    /**
     * The path is read and dropped; the event carries only the session.
     */
    protected Command create(Session session, String path) {
        return new NoActionEvent(session);
    }
}
