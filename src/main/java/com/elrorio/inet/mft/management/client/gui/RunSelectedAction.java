package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

/**
 * Keeps the description edited in a domain's panel, as {@link DelegatingAction} puts the kept one
 * back.
 */
class RunSelectedAction extends ContextAction {

    // resource keys of the label and its description: hidden like those of DelegatingAction
    private static final String name = "";
    private static final String description = "";

    private final DomainPanel target;

    public RunSelectedAction(EventContext context, DomainPanel target) {
        super(context, name, description);
        Assert.notNull(target);
        this.target = target;
    }

    public void actionPerformed(ActionEvent event) {
        // Only delegates to the target panel; this action keeps no state of its own.
        target.saveDescription();
    }
}
