/*
 * Supplies a FileFieldEditor for a property being edited when that property's field type is a
 * FileField; for any other field type the event is left unchanged.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.reflection.types.FileField;

public class FileFieldEventHandler extends AbstractEventHandlerBase {

    public FileFieldEventHandler(EventContext eventContext) {
        super(eventContext);
    }

    public void handle(PropertyEditEvent event) {
        if (event.getProperty().getFieldType() instanceof FileField) {
            event.setEditor(
                    new FileFieldEditor(context, event.getProperty()));
        }
    }
}
