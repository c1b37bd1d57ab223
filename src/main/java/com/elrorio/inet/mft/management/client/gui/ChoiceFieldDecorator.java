/*
 * Installs a ChoiceFieldEditor on a property edit event when the edited property's field type is a
 * ChoiceField; for any other field type the event is left unchanged.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.reflection.types.ChoiceField;

public class ChoiceFieldDecorator extends AbstractEventHandlerBase {

    public ChoiceFieldDecorator(EventContext ctx) {
        super(ctx);
    }

    public void handle(PropertyEditEvent e) {
        if (e.getProperty().getFieldType() instanceof ChoiceField) {
            e.setEditor(new ChoiceFieldEditor(context, e.getProperty()));
        }
    }

}
