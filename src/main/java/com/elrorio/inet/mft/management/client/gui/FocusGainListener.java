/*
 * When its component gains focus, this listener hands the component that just lost focus to the
 * owning dialog's name editor as that editor's target.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class FocusGainListener extends FocusAdapter
{

    //region Members

    final ClassChooserDialog owner;

    //endregion

    //region Constructor

    FocusGainListener(ClassChooserDialog owner)
    {
        this.owner = owner;
    }

    //endregion

    //region FocusAdapter Implementation

    public void focusGained(FocusEvent evt)
    {
        final Component oppositeComponent = evt.getOppositeComponent();

        // getOppositeComponent can be null, for example when focus comes from another application,
        // and that null is passed to setTarget unchanged.
        ClassChooserDialog.getNameEditor(owner).setTarget(oppositeComponent);
    }

    //endregion

}
