package com.elrorio.inet.mft.management.server;

/** An SFTP algorithm entry that may be enabled by default. */
interface Checkable {

    /**
     * True when the entry is enabled by default.
     */
    boolean isReady();
}
