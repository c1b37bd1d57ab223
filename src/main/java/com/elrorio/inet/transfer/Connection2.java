package com.elrorio.inet.transfer;

import com.elrorio.inet.util.connection.Connection;

import java.io.IOException;

/**
 * The SSH connection that file copy transfers run over: each transfer runs its command on a channel
 * of its own and speaks the file copy protocol over that channel.
 */
public interface Connection2
{
    /**
     * Runs a command on a new channel.
     *
     * @return the channel: what the command writes is read from it, what is written goes to the command
     */
    Connection execute(String command) throws IOException;
}
