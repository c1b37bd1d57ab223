/*
 * Event passed to PopListener.commandSent, carrying the command line the client sent, stored
 * exactly as given.
 */
package com.elrorio.inet.pop3;

import java.util.EventObject;

/**
 * The client sent a command line.
 */
public class CommandSentEvent extends EventObject {

    private final String command;

    public CommandSentEvent(Object source, String command) {
        super(source);
        this.command = command;
    }

    public String getCommand() {
        return command;
    }
}
