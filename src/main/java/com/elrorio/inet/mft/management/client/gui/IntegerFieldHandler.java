/*
 * Answers a PropertyEditEvent with an IntegerFieldPanel editor only when the property's field type
 * is an IntegerField, and leaves other events untouched.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.reflection.types.IntegerField;

public class IntegerFieldHandler
	extends AbstractEventHandlerBase {

	public IntegerFieldHandler(EventContext context) {
		super(context);
	}

	public void handle(PropertyEditEvent event) {
		if (event.getProperty().getFieldType() instanceof IntegerField) {
			event.setEditor(new IntegerFieldPanel(context, event.getProperty()));
		}
	}

}
