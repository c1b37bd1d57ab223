package com.elrorio.util.gui.tools;

import javax.swing.Icon;

/**
 * A node of a navigation tree: its text and icon.
 */
public interface TreeItem {
    String getText();

    Icon getIcon();
}
