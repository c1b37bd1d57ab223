package com.elrorio.inet;

import com.elrorio.inet.protocol.StatusMessage;

/**
 * The positive preliminary reply (RFC 959 reply group 1yz: "the requested action is being initiated;
 * expect another reply before proceeding with a new command") that a command handler sends when it
 * has accepted a command and starts working on it; the command's own reply follows. RFC 959 names no
 * 1yz code for a command that opens no data connection, so it carries the group's code 100; like every
 * reply of the FTP handlers it is a {@link StatusMessage} that the session writes.
 */
public class AckReply {

    /** The reply's code: positive preliminary (1), syntax/general group (0). */
    public static final int CODE = 100;

    private final Session session;

    public AckReply(Session session) {
        this.session = session;
    }

    /** Sends the reply on the session. */
    public void send() {
        // The text is empty. Because this reply is only preliminary, the command's own reply must
        // still be sent after it.
        new StatusMessage(session, CODE, "").send();
    }
}
