package com.elrorio.util.gui.tools;

import com.elrorio.util.Assert;

import java.awt.CardLayout;
import java.awt.Container;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Shows the card of a card layout panel that is named like the item selected.
 */
public class CardLayoutController implements ItemListener {

    private final Container panel;

    public CardLayoutController(Container panel) {
        Assert.notNull(panel);
        this.panel = panel;
    }

    public void itemStateChanged(ItemEvent event) {
        // The panel must use a CardLayout with a card named by the item's toString. DESELECTED
        // events are ignored.
        if (event.getStateChange() == ItemEvent.SELECTED) {
            ((CardLayout) panel.getLayout()).show(panel, event.getItem().toString());
        }
    }
}
