package com.elrorio.util.gui.tools;

import java.awt.Component;

/**
 * Shows its own popup menu.
 */
public interface PopupMenuOwner {
    void showMenu(Component invoker, int x, int y);
}
