package com.elrorio.inet.mft.management.server;

/** A shared int that classes of this package read and set as they run. */
class ServerCounters {

    /**
     * Starts at 0. There is one value for all threads, with no locking.
     */
    static int loopCounter;
}
