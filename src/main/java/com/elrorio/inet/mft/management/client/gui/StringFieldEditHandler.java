/*
 * Answers property edit events for string-typed fields by supplying a StringFieldEditor for the
 * property, and leaves properties of any other field type without an editor.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.reflection.StringField;

public class StringFieldEditHandler extends AbstractEventHandlerBase {

    public StringFieldEditHandler(EventContext context) {
        super(context);
    }

    public void handle(PropertyEditEvent event) {
        if (event.getProperty().getFieldType() instanceof StringField)
            event.setEditor(new StringFieldEditor(context, event.getProperty()));
    }
}
