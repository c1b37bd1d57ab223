/*
 * Event handler that installs a MemoEditor when a PropertyEditEvent concerns a property whose
 * field type is a MemoField. For any other property it leaves the event's editor unchanged.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.reflection.types.MemoField;

public class MemoFieldDecorator extends AbstractEventHandlerBase {
    public MemoFieldDecorator(EventContext context) {
        super(context);
    }

    public void handle(PropertyEditEvent event) {
        if (event.getProperty().getFieldType() instanceof MemoField) {
            event.setEditor(new MemoEditor(context, event.getProperty()));
        }
    }
}
