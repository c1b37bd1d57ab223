/*
 * When focus is gained, points the button's InsertTextAction at the component that just lost focus
 * (null if focus came from outside the application); the cast requires that action to be an
 * InsertTextAction.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class ActionFocusAdapter extends FocusAdapter {

    final ContextButton action;

    ActionFocusAdapter(final ContextButton action) {
        this.action = action;
    }

    @Override
    public void focusGained(final FocusEvent e) {
        ((InsertTextAction) this.action.getAction()).setTarget(e.getOppositeComponent());
    }
}
