package com.elrorio.inet.ssh;

import com.elrorio.inet.util.connection.Connection;

/**
 * A client's connection that runs in an SSH channel: the channel's packet sizes size the
 * buffers of file transfers over it.
 */
public interface SshTransport extends Connection {

    /** @return the SSH connection of the channel */
    SshConnection getConnection();

    /** The SSH connection that a channel runs in. */
    interface SshConnection {

        /** @return the channel's settings */
        ChannelSettings getSettings();
    }

    /** The sizes of a channel's packets. */
    interface ChannelSettings {

        /** @return the largest packet the channel takes in */
        long getReadPacketSize();

        /** @return the largest packet the channel sends */
        long getWritePacketSize();
    }
}
