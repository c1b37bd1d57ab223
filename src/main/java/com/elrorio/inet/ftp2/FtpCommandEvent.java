/*
 * Records one command line that was sent; the text and the source are stored as given and never
 * change.
 */
package com.elrorio.inet.ftp2;

import java.util.EventObject;

/**
 * A command line was sent.
 */
public class FtpCommandEvent extends EventObject {

    private final String command;

    public FtpCommandEvent(Object source, String command) {
        super(source);
        this.command = command;
    }

    public String getCommand() {
        return command;
    }
}
