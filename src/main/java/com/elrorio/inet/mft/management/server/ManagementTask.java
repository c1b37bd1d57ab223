package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.ManagementOperation;

/**
 * Runs the management operations that the server sends to another server (failover
 * synchronization), one after another, until it is destroyed.
 */
interface ManagementTask {

    /**
     * Takes one operation; the operations run in the order they are given.
     */
    void execute(ManagementOperation operation);

    void destroy();
}
