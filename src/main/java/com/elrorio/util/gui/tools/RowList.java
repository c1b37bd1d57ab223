package com.elrorio.util.gui.tools;

/**
 * A list model whose rows can be moved; each move returns the row's new index.
 */
public interface RowList {
    int moveUp(int index);

    int moveDown(int index);
}
