package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.HostKeyFactory;
import com.elrorio.util.Assert;

/** An SFTP host key algorithm and whether it is enabled by default. */
final class CompressionEntry implements Checkable {

    private final HostKeyFactory hostKey;
    private final boolean enabled;

    public CompressionEntry(HostKeyFactory hostKey, boolean enabled) {
        Assert.notNull(hostKey);
        this.hostKey = hostKey;
        this.enabled = enabled;
    }

    public HostKeyFactory getHostKey() {
        return hostKey;
    }

    public boolean isReady() {
        return enabled;
    }
}
