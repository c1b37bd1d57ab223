package com.elrorio.inet.mft.audit.logging;

/**
 * The settings of a file log: whether commands are logged too, the log's format and its rotation.
 */
public interface FileLogSettings {

    /**
     * True if commands are logged as well as the transfers.
     */
    boolean isVerbose();

    LogConnectionProvider getLogDatabase();

    RotationPolicy2 createLogStrategy();
}
