package com.elrorio.inet.pop3;

import java.util.EventObject;

/**
 * A line of the server's reply arrived.
 */
public class LineEvent extends EventObject {

    private final String line;

    /**
     * A null source fails in EventObject. The line is stored as given.
     */
    public LineEvent(Object source, String line) {
        super(source);
        this.line = line;
    }

    public String getLine() {
        return line;
    }
}
