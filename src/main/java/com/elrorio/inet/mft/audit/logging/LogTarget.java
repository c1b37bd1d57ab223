package com.elrorio.inet.mft.audit.logging;

/**
 * Takes the configuration of a file log.
 */
public interface LogTarget {

    void setFormatter(LogConnectionProvider formatter);

    /**
     * Decides when the file log starts a new file, and under which name.
     */
    void setRotationPolicy(RotationPolicy2 rotationPolicy);
}
