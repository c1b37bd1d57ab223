package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.CompressionFactory;
import com.elrorio.util.Assert;

/** An SFTP host key algorithm and whether it is enabled by default. */
final class CompressionEntry implements Checkable {

    private final CompressionFactory hostKey;
    private final boolean enabled;

    public CompressionEntry(CompressionFactory hostKey, boolean enabled) {
        Assert.notNull(hostKey);
        this.hostKey = hostKey;
        this.enabled = enabled;
    }

    public CompressionFactory getHostKey() {
        return hostKey;
    }

    public boolean isReady() {
        return enabled;
    }
}
