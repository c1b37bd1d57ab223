/*
 * Action editor panel bound to the CheckEmailAction class, passing the non-enterprise flag
 * straight to ActionEditorPanel.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.actions.CheckEmailAction;
import com.elrorio.util.event.EventContext;

public class CheckEmailActionEditor extends ActionEditorPanel{

    public CheckEmailActionEditor(EventContext context, boolean isNonEnterprise){
        super(context, CheckEmailAction.class, isNonEnterprise);
    }
}
