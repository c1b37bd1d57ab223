package com.elrorio.inet.mft.management.client.gui;

import java.util.Comparator;

/**
 * Orders classes by their simple names, as the client lists them.
 */
final class SimpleNameComparator implements Comparator {

    SimpleNameComparator(GuiClientApplication application) {
    }

    public int compare(Object first, Object second) {
        // Compares simple names only, so same-named classes from different packages count as
        // equal; anything but a Class throws ClassCastException.
        return ((Class) first).getSimpleName().compareTo(((Class) second).getSimpleName());
    }
}
