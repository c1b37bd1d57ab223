/*
 * Item listener that switches a CardLayout panel to the card named by the selected item's string
 * form; the stored owner is never read here.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.CardLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JPanel;

class CardSwitchListener2 implements ItemListener {

    final JPanel panel;
    final ResourceSelectorPanel owner;

    CardSwitchListener2(ResourceSelectorPanel owner, JPanel panel) {
        this.owner = owner;
        this.panel = panel;
    }

    public void itemStateChanged(ItemEvent e) {
        ((CardLayout)panel.getLayout()).show(panel, e.getItem().toString());
    }
}
