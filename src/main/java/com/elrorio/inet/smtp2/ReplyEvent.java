package com.elrorio.inet.smtp2;

import java.util.EventObject;

/**
 * The server replied (all lines of the reply).
 */
public class ReplyEvent extends EventObject {

    /**
     * All lines of one reply arrive in one event, not one event for each line.
     */
    private final String reply;

    public ReplyEvent(Object source, String reply) {
        super(source);
        this.reply = reply;
    }

    public String getReply() {
        return reply;
    }
}
