/*
 * Stacks JPanels as CardLayout cards keyed by each panel's toString() and shows one at a time.
 * itemStateChanged shows the card whose key equals the event item's toString(), so the item source
 * must offer texts that match those keys.
 */
package com.elrorio.util.gui.containers;

import java.awt.CardLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JPanel;

public class CardPanel extends JPanel implements ItemListener {

    private final List panels = new LinkedList();

    public CardPanel() {
        super(new CardLayout());
    }

    public CardPanel(JPanel[] panelz) {
        this();
        add(panelz);
    }

    public void itemStateChanged(ItemEvent ie) {
        String operation = ie.getItem().toString();
        show(operation);
    }

    /**
     * The panel is also recorded in panels so that clear() can remove it later.
     */
    public void add(JPanel Panel) {
        add(Panel, Panel.toString());
        panels.add(Panel);
    }

    public void add(JPanel[] panelz) {
        for (int i = 0; i < panelz.length; i++) {
            add(panelz[i]);
        }
    }

    /**
     * Removes only the panels added through add(JPanel), leaving other children in place, then
     * forgets them.
     */
    public void clear() {
        for (int i = 0, size = panels.size(); i < size; i++) {
            JPanel panel = (JPanel) panels.get(i);
            remove(panel);
        }

        panels.clear();
    }

    /**
     * CardLayout.show does nothing when no card has this key.
     */
    public void show(String key) {
        CardLayout cl = (CardLayout) getLayout();
        cl.show(this, key);
    }
}
