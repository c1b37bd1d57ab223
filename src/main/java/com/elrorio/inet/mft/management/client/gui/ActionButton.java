package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.gui.keystore.KeyPairListPanel;
import com.elrorio.util.event.EventContext;

import javax.swing.JButton;

/**
 * The key pair list's button that writes a certificate signing request for the selected key pair
 * ({@link ButtonAction}); the request's writer ({@link ContextListener}) listens on the list's own
 * context, where the action asks for it.
 */
public final class ActionButton extends JButton {

    public ActionButton(EventContext context, EventContext panelContext, KeyPairListPanel panel) {
        super(new ButtonAction(context, panelContext, panel));
        // The listener is created on the list's context and no reference to it is kept here.
        new ContextListener(panelContext);
    }
}
