/*
 * Treats any click with a click count of two or more on its component as pressing OK in the owning
 * ListSelectionDialog.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class DoubleClickHandler
    extends MouseAdapter
{
    final ListSelectionDialog owner;

    DoubleClickHandler(ListSelectionDialog owner)
    {
        this.owner = owner;
    }


    @Override
    public void mouseClicked(MouseEvent e)
    {
        if (e.getClickCount() >= 2) {
            ListSelectionDialog.triggerOk(owner);
        }
    }

}
