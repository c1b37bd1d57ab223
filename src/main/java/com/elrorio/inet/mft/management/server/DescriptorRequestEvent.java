/*
 * Permission request for descriptors. check() passes this event to handlers through
 * iterateHandlers and accept, then calls assertNotDenied, which may throw PermissionException;
 * otherwise check returns the same event.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.event.PermissionRequest;

public class DescriptorRequestEvent extends PermissionRequest {

    public DescriptorRequestEvent(EventContext context) {
	super(context);
    }

    public DescriptorRequestEvent check() throws PermissionException {
	this.iterateHandlers();
	this.assertNotDenied();
	return this;
    }

    @Override
    protected void accept(EventHandler handler) {
      ((DescriptorRequestHandler) handler).handleRequest(this);
    }
}
