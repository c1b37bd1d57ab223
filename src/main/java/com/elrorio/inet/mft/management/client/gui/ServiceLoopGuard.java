package com.elrorio.inet.mft.management.client.gui;

/**
 * A static value that ServiceEditAction reads on entry.
 */
final class ServiceLoopGuard {

    /**
     * Package-visible and mutable, shared by every user of this class; it starts at zero.
     */
    static int value;

    private ServiceLoopGuard() {
    }
}
