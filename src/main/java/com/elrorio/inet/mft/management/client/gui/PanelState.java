package com.elrorio.inet.mft.management.client.gui;

/**
 * A static value that SpinnerTextPanel reads and keeps.
 */
final class PanelState {

    /**
     * Static, so shared by every user and starting at zero.
     */
    static int counter;

    private PanelState() {
    }
}
