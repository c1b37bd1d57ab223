/*
 * Pairs an SFTP compression factory with a flag for whether it is enabled by default, and reports
 * that flag through isReady to code working with Checkable entries.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.CompressionFactory;
import com.elrorio.util.Assert;

/** An SFTP compression algorithm and whether it is enabled by default. */
final class CompressionEntry implements Checkable {

    private final CompressionFactory compression;
    /**
     * Fixed at construction; isReady returns it unchanged.
     */
    private final boolean enabled;

    public CompressionEntry(CompressionFactory compression, boolean enabled) {
        Assert.notNull(compression);
        this.compression = compression;
        this.enabled = enabled;
    }

    public CompressionFactory getCompression() {
        return compression;
    }

    public boolean isReady() {
        return enabled;
    }
}
