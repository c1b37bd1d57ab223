package com.elrorio.inet.protocol;

import com.elrorio.inet.Session;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec of one text command of a line protocol: writes a command of its class and reads it back.
 */
public interface Codec2
{
    /**
     * Returns the command's keyword.
     *
     * @return keyword
     */
    String getName();

    /**
     * Returns the class of the commands this codec writes.
     *
     * @return command class
     */
    Class getCommandClass();

    /**
     * Returns the help text of the command.
     *
     * @return help text
     */
    String getHelp();

    /**
     * Tells whether the command is listed as a feature.
     *
     * @return true for a feature
     */
    boolean isFeature();

    /**
     * Writes the command.
     *
     * @param command command of {@link #getCommandClass()}
     * @param out     stream to write to
     * @throws IOException if writing fails
     */
    void write(Command command, OutputStream out) throws IOException;

    /**
     * Reads a command from a line.
     *
     * @param session session the command belongs to
     * @param in      stream holding one line
     * @return the command, or null if the line holds another command
     * @throws IOException if reading fails
     */
    Command read(Session session, InputStream in) throws IOException;
}
