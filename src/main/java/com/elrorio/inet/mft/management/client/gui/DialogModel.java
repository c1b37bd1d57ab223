package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.UITools;

import java.awt.GridLayout;

import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * The content of the licence dialog ({@link ServiceDialog}): the server's licence (owner, type,
 * host, expiration) and the server's network interfaces that a licence can be bound to.
 */
final class DialogModel extends ContextPanel {

    public DialogModel(EventContext context) {
        // Two rows and one column with 12 pixels between them. The licence table sits above the
        // interfaces table, and each gets half the height.
        super(new GridLayout(2, 1, 0, 12), context);
        add(new JScrollPane(new JTable(new LicenseTableModel(this.context))));
        add(new JScrollPane(new JTable(new NetworkInterfaceTableModel(this.context))));
        setBorder(UITools.createRecommendedBorder());
    }
}
