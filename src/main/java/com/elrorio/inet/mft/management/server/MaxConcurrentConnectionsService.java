/*
 * Management handler that builds, reads back and registers ConnectionLimiter services for domains.
 * onSet turns a MaxConcurrentConnectionsServiceDescriptor into a new ConnectionLimiter on the
 * request event. onGet turns an existing ConnectionLimiter back into such a descriptor.
 * handleAccessRequest and onRegisterType tie the limiter class into access checks and class
 * registration. The constructor binds the events, and every handler method is synchronized on the
 * instance.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.MaxConcurrentConnectionsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.ConnectionLimiter;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class MaxConcurrentConnectionsService extends AbstractServiceHandler implements ServiceClassesHandler {

	public MaxConcurrentConnectionsService(EventContext context, String serviceName, DataFileFactory dataFileFactory) {
		super(context, serviceName, dataFileFactory);
		bindEvents();
	}

	public synchronized void onSet(ServiceRequestEvent3 serviceRequestEvent3) {
		// Descriptors of any other exact class are ignored, which leaves the request to other
		// handlers. isSupported compares classes with equals, so a subclass of the descriptor is
		// not accepted either.
		if (!isSupported(serviceRequestEvent3.getDescriptor())) {
			return;
		}

		try {
			// A PermissionException here skips construction of the limiter. It is reported as a
			// PermissionDeniedResult and is not logged.
			checkAccess(serviceRequestEvent3, ConnectionLimiter.class);

			MaxConcurrentConnectionsServiceDescriptor descriptor = (MaxConcurrentConnectionsServiceDescriptor) 
				serviceRequestEvent3.getDescriptor();
			
			serviceRequestEvent3.setService(
				new ConnectionLimiter(
					serviceRequestEvent3.getDomain(),
					descriptor.getValue()));
		} catch (PermissionException e) {
			serviceRequestEvent3.setFailure(new PermissionDeniedResult());
		} catch (Throwable t) {
			logger2.log(Level.WARNING, MaxConcurrentConnectionsService.logMessage, t);
			serviceRequestEvent3.setFailure(new ManagementException(t));
		}
	}

	public synchronized void onGet(ServiceRequestEvent2 serviceRequestEvent) {
		// Only a target whose runtime class is exactly ConnectionLimiter is answered; other
		// services are left to their own handlers.
		if (!isSecurityInstance(serviceRequestEvent.getTarget())) {
			return;
		}

		ConnectionLimiter limiter = 
			(ConnectionLimiter) serviceRequestEvent.getTarget();
		
		// The descriptor carries only the maximum connection count, which is the single value
		// onSet reads from it.
		serviceRequestEvent.setDescriptor(new MaxConcurrentConnectionsServiceDescriptor(limiter.getMaxConnections()));
	}

	public synchronized void handleAccessRequest(ServiceAccessRequest serviceAccessRequest) {
		enforceDenial(serviceAccessRequest, MaxConcurrentConnectionsServiceDescriptor.class, ConnectionLimiter.class);
	}

	public synchronized void onRegisterType(ServiceClassesEvent serviceClassesEvent) {
		serviceClassesEvent.addClass(ConnectionLimiter.class);
	}

	@Override
	protected void bindEvents() {
		super.bindEvents();
		// Adds ServiceClassesEvent to the bindings the base class makes, so that onRegisterType is
		// reached.
		context.bind(ServiceClassesEvent.class, this);
	}

	@Override
	protected boolean isSupported(ServiceDescriptor descriptor) {
		return descriptor.getClass().equals(MaxConcurrentConnectionsServiceDescriptor.class);
	}

	private boolean isSecurityInstance(com.elrorio.inet.managedtransfer.Startable service) {
		return service.getClass().equals(ConnectionLimiter.class);
	}

	private static final String logMessage = MaxConcurrentConnectionsService.decodeString(decodeChars(""));

	/**
	 * A one-character input is first XORed with a fixed value; a longer input passes through
	 * unchanged.
	 */
	private static char[] decodeChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ 0x50);
		}
		return chars;
	}

	/**
	 * Each character is XORed in place with a key chosen by its index modulo five, and the result
	 * is interned.
	 */
	private static String decodeString(char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 124 : (i % 5 == 1 ? 68 : (i % 5 == 2 ? 70 : (i % 5 == 3 ? 47 : 80)))));
		}
		return new String(chars).intern();
	}
}
