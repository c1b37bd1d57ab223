package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.Logger;

import java.io.PrintStream;

/**
 * The log settings of the sessions that a client opens on its connection.
 */
public class SessionSettings {

    /**
     * Logging is off and goes to standard output until these are set.
     */
    private Logger.Level level = Logger.Level.OFF;

    private PrintStream stream = System.out;

    public void setLevel(Logger.Level level) {
        Assert.notNull(level);
        this.level = level;
    }

    public void setStream(PrintStream stream) {
        Assert.notNull(stream);
        this.stream = stream;
    }

    public Logger createLogger() {
        // Builds a new logger on each call, so changed settings apply only to sessions opened
        // afterwards.
        return new Logger(level, stream);
    }
}
