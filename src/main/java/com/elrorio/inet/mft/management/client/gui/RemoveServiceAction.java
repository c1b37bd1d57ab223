package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

/**
 * Puts the data store selection of a {@link DomainServicePanel} back to the domain's service (the
 * counterpart of {@link LabelledDelegateAction} for the authentication service).
 */
class RemoveServiceAction extends ContextAction {

    private static final String nameKey = "";
    private static final String descriptionKey = "";

    private final DomainServicePanel owner;

    public RemoveServiceAction(EventContext context, DomainServicePanel owner) {
        super(context, nameKey, descriptionKey);
        Assert.notNull(owner);
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        // All the work is in the owner's refreshSelector; this action keeps no state of its own.
        owner.refreshSelector();
    }
}
