package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

/**
 * Exits the client (its shutdown hook disposes the application); the main menu's exit item and
 * the main window's close button.
 */
final class EighthMenuAction extends ContextAction {

    // resource keys of the label and its mnemonic: hidden like those of the sibling menu actions
    private static final String name = "";
    private static final String description = "";

    public EighthMenuAction(EventContext context) {
        super(context, name, description);
    }

    public void actionPerformed(ActionEvent event) {
        // Status 0 ends the JVM; shutdown hooks run, and this call never returns.
        System.exit(0);
    }
}
