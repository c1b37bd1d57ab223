/*
 * Action editor for PGP file encryption: it passes the PGPEncryptFileAction class and the settable
 * flag to ActionEditorPanel.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.actions.PGPEncryptFileAction;
import com.elrorio.util.event.EventContext;

public class PgpEncryptFileActionPanel extends ActionEditorPanel
{
    public PgpEncryptFileActionPanel(EventContext context, boolean settable)
    {
        super(context, PGPEncryptFileAction.class, settable);
    }
}
