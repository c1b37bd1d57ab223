/*
 * Switches a CardLayout panel to the card named after the item just chosen, after first asking
 * that item, an ActionPanel, to load its content.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.CardLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JPanel;

class CardSwitchListener implements ItemListener {

//==================================================================================================
// FIELDS

    final JPanel cardPanel;
    final ClassChooserDialog owner;

//==================================================================================================
// CONSTRUCTORS

    CardSwitchListener(ClassChooserDialog classChooserDialog, JPanel jpanel) {
        owner = classChooserDialog;
        cardPanel = jpanel;
    }

//==================================================================================================
// IMPLEMENTATION METHODS

    public void itemStateChanged(ItemEvent itemEvent) {
        // The panel must use CardLayout, or this cast fails.
        CardLayout cardLayout = (CardLayout)cardPanel.getLayout();
        ((ActionPanel)itemEvent.getItem()).loadContent();
        // Each card must have been added under its item's toString, because that string picks the
        // card. Loading runs first so the card has content by the time it is shown.
        cardLayout.show(cardPanel, itemEvent.getItem().toString());
    }
}
