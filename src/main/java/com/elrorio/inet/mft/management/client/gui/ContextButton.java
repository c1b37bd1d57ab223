/*
 * A button driven by an InsertTextAction built from the given values, with an ActionFocusAdapter
 * watching its focus.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;

import javax.swing.JButton;

public class ContextButton extends JButton {

    public ContextButton(EventContext context, String[] values) {
        super(new InsertTextAction(context, values));
        addFocusListener(new ActionFocusAdapter(this));
    }
}
