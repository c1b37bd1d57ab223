/*
 * Action editor panel fixed to SendEmailAction; the caller decides whether it is editable.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.actions.SendEmailAction;
import com.elrorio.util.event.EventContext;

public class SendEmailActionPanel extends ActionEditorPanel {
   public SendEmailActionPanel(EventContext context, boolean editable) {
      super(context, SendEmailAction.class, editable);
   }
}
