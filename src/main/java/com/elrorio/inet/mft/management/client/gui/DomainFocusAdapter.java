/*
 * Forwards each focus-gained event, together with the owning AccountTemplateDialog, to
 * AccountTemplateDialog.invokeUpdateFocusTarget; focus loss uses FocusAdapter's empty default.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class DomainFocusAdapter extends FocusAdapter {
    final AccountTemplateDialog owner;


    DomainFocusAdapter(AccountTemplateDialog owner) {
        this.owner = owner;
    }

    @Override
    public void focusGained(FocusEvent event) {
        AccountTemplateDialog.invokeUpdateFocusTarget(owner, event);
    }
}
