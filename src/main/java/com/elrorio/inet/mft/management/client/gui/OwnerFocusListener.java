/*
 * When focus is gained, points the owning ActionEditorDialog's OK action at the component that
 * just lost focus.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class OwnerFocusListener extends FocusAdapter {

//==================================================================================================
// FIELDS

    final ActionEditorDialog owner;

//==================================================================================================
// CONSTRUCTORS

    OwnerFocusListener(ActionEditorDialog actionEditorDialog) {
        owner = actionEditorDialog;
    }

//==================================================================================================
// IMPLEMENTATION METHODS

    @Override
    public void focusGained(FocusEvent focusEvent) {
        // The opposite component is the one that lost focus. Swing gives null when focus came from
        // another window or application, and that null is passed on as is.
        Component oppositeComponent = focusEvent.getOppositeComponent();
        ActionEditorDialog.getOkAction(owner).setTarget(oppositeComponent);
    }
}
