/*
 * Answers a property edit event by setting a BooleanPropertyPanel as its editor when the
 * property's field type is a BooleanField; events for any other property pass through unchanged.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.reflection.types.BooleanField;

/**
 * Gives a boolean property its editor ({@link BooleanPropertyPanel}).
 */
public class BrowseFieldHandler extends AbstractEventHandlerBase {

    public BrowseFieldHandler(EventContext context) {
        super(context);
    }

    public void handle(PropertyEditEvent event) {
        if (event.getProperty().getFieldType() instanceof BooleanField) {
            event.setEditor(new BooleanPropertyPanel(context, event.getProperty()));
        }
    }
}
