/*
 * Supplies a PathValueEditor for property edit events whose field type is a PathField and leaves
 * every other event unchanged.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.reflection.types.PathField;

public class PathFieldEditorFactory extends AbstractEventHandlerBase {

    public PathFieldEditorFactory(EventContext context) {
        super(context);
    }

    public void handle(PropertyEditEvent event) {
        if (event.getProperty().getFieldType() instanceof PathField) {
            PathValueEditor pathlValueEditor = new PathValueEditor(context, event.getProperty());
            event.setEditor(pathlValueEditor);
        }
    }
    
}
