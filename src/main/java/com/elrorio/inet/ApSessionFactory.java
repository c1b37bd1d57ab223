/*
 * Builds a path-attributes message for the inherited name, with listing metadata set to a numeric
 * permission mode split from the inherited code, and advances the shared counter only when
 * Event.flag is nonzero.
 */
package com.elrorio.inet;

import com.elrorio.inet.connection.Message;
import com.elrorio.inet.model.PermissionMode;
import com.elrorio.inet.model.PermissionDigit;
import com.elrorio.inet.model.PermissionModeKind;
import com.elrorio.util.event.Event;

public class ApSessionFactory extends ReplyCodeValidator {
  @Override
  protected Message buildRequest() {
    int counter = ReplyCodeValidator.counter;
    // For code 644 the three digits passed below are 6, 4 and 4.
    final DirectoryListing response = new DirectoryListing();
    // split the permission mode into its three octal digits
    response.setMetadata(new PermissionMode(
        PermissionModeKind.NUMERIC,
        new PermissionDigit(code.intValue() / 100),
        new PermissionDigit((code.intValue() / 10) % 10),
        new PermissionDigit(code.intValue() % 10)));
    final Message message = new PathAttrsMessage(name, response);
    if (Event.flag != 0) {
      counter++;
      ReplyCodeValidator.counter = counter;
    }
    return message;
  }
}
