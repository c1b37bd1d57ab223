/*
 * Immutable event handed to ImapListener.commandSent, holding one command line as text together
 * with the object that fired it.
 */
package com.elrorio.inet.imap;

import java.util.EventObject;

/**
 * The client sent a command line.
 */
public class CommandEvent extends EventObject {

    private final String command;

    public CommandEvent(Object source, String command) {
        super(source);
        this.command = command;
    }

    public String getCommand() {
        return command;
    }
}
