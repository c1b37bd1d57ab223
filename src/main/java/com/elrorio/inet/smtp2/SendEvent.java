/*
 * Event holding one command line as sent, fixed at construction, with the sending object as
 * source.
 */
package com.elrorio.inet.smtp2;

import java.util.EventObject;

/**
 * The client sent a command line.
 */
public class SendEvent extends EventObject {

    private final String command;

    public SendEvent(Object source, String command) {
        super(source);
        this.command = command;
    }

    public String getCommand() {
        return command;
    }
}
