package com.elrorio.inet.mft.management.client.gui;

/**
 * A static flag that BooleanPropertyPanel reads on entry.
 */
final class PanelFlags {

    static boolean active;

    private PanelFlags() {
    }
}
