/*
 * Supplies the editor for properties whose field type is a DirectoryField, answering a
 * PropertyEditEvent with a DirectoryFieldPanel; properties of other types are left to other
 * handlers.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.reflection.types.DirectoryField;

public class DirectoryFieldEventHandler extends AbstractEventHandlerBase {

    public DirectoryFieldEventHandler(EventContext context) {
        super(context);
    }

    public void handle(PropertyEditEvent event) {
        if (event.getProperty().getFieldType() instanceof DirectoryField) {
            event.setEditor(new DirectoryFieldPanel(context, event.getProperty()));
        }
    }
}
