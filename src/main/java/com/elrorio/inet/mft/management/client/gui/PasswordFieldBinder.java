/*
 * Supplies a PasswordPropertyEditor for any edited property whose field type is a PasswordField,
 * and leaves edit events for other properties unchanged.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.reflection.types.PasswordField;

public class PasswordFieldBinder extends AbstractEventHandlerBase {

  public PasswordFieldBinder(EventContext context) {
    super(context);
  }

  public void handle(PropertyEditEvent event) {
    if (event.getProperty().getFieldType() instanceof PasswordField) {
      event.setEditor(new PasswordPropertyEditor(context, event.getProperty()));
    }
  }
}
