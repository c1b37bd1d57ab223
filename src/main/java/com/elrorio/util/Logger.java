package com.elrorio.util;

import java.io.PrintStream;

/**
 * A simple log written to a print stream. A message is written when its
 * level is not below the logger's level.
 */
public class Logger {

    /** The levels, from the most detailed; OFF writes nothing. */
    public enum Level {
        /**
         * Messages are filtered by declaration order, so a new level must go in its place in this
         * order.
         */
        FINE, INFO, OFF
    }

    /**
     * Volatile, so a level set by one thread is seen by writers in others without locking.
     */
    private volatile Level level;
    private final PrintStream out;

    /** A logger at level INFO. */
    public Logger(PrintStream out) {
        this(Level.INFO, out);
    }

    public Logger(Level level, PrintStream out) {
        Assert.notNull(level);
        this.level = level;
        // The stream may be null; then nothing is written and close() does nothing.
        this.out = out;
    }

    public Level getLevel() {
        return level;
    }

    public void setLevel(Level level) {
        Assert.notNull(level);
        this.level = level;
    }

    public PrintStream getStream() {
        return out;
    }

    public void fine(String message) {
        log(Level.FINE, message);
    }

    public void info(String message) {
        log(Level.INFO, message);
    }

    /** Errors are written at every level but OFF. */
    public void error(String message) {
        if (level != Level.OFF && out != null) {
            // Locking the stream keeps each message whole against other writers that lock it.
            synchronized (out) {
                out.println(message);
            }
        }
    }

    public void error(Exception e) {
        if (level != Level.OFF && out != null) {
            synchronized (out) {
                e.printStackTrace(out);
            }
        }
    }

    private void log(Level messageLevel, String message) {
        // At level INFO, INFO messages are written and FINE ones dropped; at OFF nothing.
        if (out != null && level != Level.OFF && messageLevel.compareTo(level) >= 0) {
            synchronized (out) {
                out.println(message);
            }
        }
    }

    public void close() {
        // The process's standard streams are left open.
        if (out != null && out != System.out && out != System.err) {
            out.close();
        }
    }
}
