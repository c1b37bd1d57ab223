package com.elrorio.inet.mft.management.client.gui;

/**
 * Static values that ExpressionPanel and SpinnerTextPanel read and keep.
 */
final class PanelState {

    static int mode;

    static int counter;

    private PanelState() {
    }
}
