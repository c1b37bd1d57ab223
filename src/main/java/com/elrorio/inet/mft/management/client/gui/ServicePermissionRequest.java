/*
 * Permission request that carries a service descriptor and a component. dispatch runs the handlers
 * and then calls assertNotDenied, which may throw PermissionException, and returns the request
 * itself so calls can be chained.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.event.PermissionRequest;

import javax.swing.JComponent;

public class ServicePermissionRequest extends PermissionRequest {

	private final ServiceDescriptor descriptor;
	private final JComponent component;

	/**
	 * The descriptor must be non-null. The component is not checked and may be null.
	 */
	public ServicePermissionRequest(EventContext context, ServiceDescriptor descriptor, JComponent component) {
		super(context);
		Assert.notNull(descriptor);
		this.descriptor = descriptor;
		this.component = component;
	}

	public ServiceDescriptor getDescriptor() {
		return descriptor;
	}

	public JComponent getComponent() {
		return component;
	}

	public ServicePermissionRequest dispatch() throws PermissionException {
		super.iterateHandlers();
		super.assertNotDenied();
		return this;
	}

	/**
	 * Every handler reached here is cast to DomainListener, so any other handler type raises
	 * ClassCastException.
	 */
	protected void accept(EventHandler handler) {
		((DomainListener) handler).onPermissionRequest(this);
	}
}
