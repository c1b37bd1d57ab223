package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.actions.PGPDecryptFileAction;
import com.elrorio.util.event.EventContext;

/**
 * The editor of the PGP decrypt action, as {@link PgpEncryptFileActionPanel} is the encrypt
 * action's; the client's start registers both ({@link HandlerRegistry}).
 */
public class PgpDecryptActionEditor extends ActionEditorPanel {

    /**
     * settable goes to the base editor unchanged, with the decrypt action's class.
     */
    public PgpDecryptActionEditor(EventContext context, boolean settable) {
        super(context, PGPDecryptFileAction.class, settable);
    }
}
