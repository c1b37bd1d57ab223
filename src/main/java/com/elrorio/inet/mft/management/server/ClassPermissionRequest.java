/*
 * Wraps a required class in a permission request that bound handlers judge through
 * handleClassPermissionRequest. check() runs the handlers via iterateHandlers, then calls
 * assertNotDenied, which can end the call with PermissionException; on success it returns this so
 * the check can be chained.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.event.PermissionRequest;

public class ClassPermissionRequest extends PermissionRequest {

  private final Class permissionClass;

  public ClassPermissionRequest(EventContext context, Class permissionClass) {
    super(context);
    Assert.notNull(permissionClass);
    this.permissionClass = permissionClass;
  }

  public Class getPermissionClass() {
    return permissionClass;
  }

  public ClassPermissionRequest check() throws PermissionException {
    iterateHandlers();
    assertNotDenied();
    return this;
  }

  protected void accept(EventHandler handler) {
    ((ClassPermissionRequestHandler) handler).handleClassPermissionRequest(this);
  }
}
