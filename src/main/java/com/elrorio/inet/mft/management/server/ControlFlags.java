package com.elrorio.inet.mft.management.server;

/** A shared boolean that classes of this package read and set as they run. */
class ControlFlags {

    /**
     * Static, so one value shared across the whole process.
     */
    static boolean alternatePath;
}
