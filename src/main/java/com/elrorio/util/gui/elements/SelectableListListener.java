/*
 * Connects user input to a SelectableList: a click inside a cell or a press of the space key
 * toggles an element through onSelect.
 */
package com.elrorio.util.gui.elements;

import com.elrorio.util.Assert;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Checks or clears an element of a check list when it is clicked or when space is pressed on it.
 */
public class SelectableListListener {

    public SelectableListListener(final SelectableList list) {
        Assert.notNull(list);
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent event) {
                int index = list.locationToIndex(event.getPoint());
                // locationToIndex gives the nearest cell even for a point below the last one, so
                // the bounds check keeps clicks on empty space from toggling anything.
                if (index >= 0 && list.getCellBounds(index, index).contains(event.getPoint())) {
                    list.onSelect(index);
                }
            }
        });
        list.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.VK_SPACE) {
                    // Toggles the selected element; with no selection the index is -1, which
                    // onSelect ignores.
                    list.onSelect(list.getSelectedIndex());
                }
            }
        });
    }
}
