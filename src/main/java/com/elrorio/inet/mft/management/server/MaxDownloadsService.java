/*
 * Management handler for TransferQuotaEnforcer services, built from a limit, a reset period, a
 * transferred-byte count and a next reset time. onSet builds an enforcer from a
 * MaxDownloadsServiceDescriptor, and onGet turns a running enforcer back into one with the same
 * four values. Besides the service and class-registration events, it listens for
 * ServiceMessageEvent and subscribes to DomainStoppedEvent on each message. When a domain stops,
 * it calls registerService for that domain's enforcer class.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.DomainStoppedEvent;
import com.elrorio.inet.mft.common.DomainStoppedListener;
import com.elrorio.inet.mft.management.descriptors.MaxDownloadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.TransferQuotaEnforcer;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class MaxDownloadsService extends AbstractServiceHandler implements ServiceClassesHandler, ServiceEventHandler4, DomainStoppedListener {

	public MaxDownloadsService(EventContext context, String serviceName, DataFileFactory dataFileFactory) {
		super(context, serviceName, dataFileFactory);
		bindEvents();
	}

	public synchronized void onSet(ServiceRequestEvent3 serviceRequestEvent3) {
		// Requests carrying any descriptor class other than exactly MaxDownloadsServiceDescriptor
		// are left to other handlers.
		if (!isSupported(serviceRequestEvent3.getDescriptor())) {
			return;
		}

		try {
			checkAccess(serviceRequestEvent3, TransferQuotaEnforcer.class);

			MaxDownloadsServiceDescriptor descriptor = (MaxDownloadsServiceDescriptor) 
				serviceRequestEvent3.getDescriptor();
			
			// Passes the current transferred bytes and the next reset time as well as the limit
			// and period, matching the four values onGet reads.
			serviceRequestEvent3.setService(
				new TransferQuotaEnforcer(
					serviceRequestEvent3.getDomain(),
					descriptor.getValue(),
					descriptor.getResetPeriod(),
					descriptor.getTransferredBytes(),
					descriptor.getNextResetTime()));
		} catch (PermissionException e) {
			serviceRequestEvent3.setFailure(new PermissionDeniedResult());
		} catch (Throwable t) {
			// Unexpected failures are logged with the first message and returned as a
			// ManagementException. Permission failures instead get a PermissionDeniedResult and
			// are not logged.
			logger2.log(Level.WARNING, MaxDownloadsService.logMessages[0], t);
			serviceRequestEvent3.setFailure(new ManagementException(t));
		}
	}

	public synchronized void onGet(ServiceRequestEvent2 serviceRequestEvent) {
		// Only a target whose class is exactly TransferQuotaEnforcer is described here.
		if (!isSecurityInstance(serviceRequestEvent.getTarget())) {
			return;
		}

		TransferQuotaEnforcer enforcer = 
			(TransferQuotaEnforcer) serviceRequestEvent.getTarget();
		
		serviceRequestEvent.setDescriptor(
			new MaxDownloadsServiceDescriptor(
				enforcer.getLimit(), 
				enforcer.getResetPeriod(), 
				enforcer.getTransferredBytes(),
				enforcer.getNextResetTime()));
	}

	public synchronized void handleAccessRequest(ServiceAccessRequest serviceAccessRequest) {
		enforceDenial(serviceAccessRequest, MaxDownloadsServiceDescriptor.class, TransferQuotaEnforcer.class);
	}

	public synchronized void onRegisterType(ServiceClassesEvent serviceClassesEvent) {
		serviceClassesEvent.addClass(TransferQuotaEnforcer.class);
	}

	public synchronized void handle(ServiceMessageEvent serviceMessageEvent) {
		// Each ServiceMessageEvent binds this handler to DomainStoppedEvent on the object returned
		// by getMessage, so that domain stops reach handle(DomainStoppedEvent).
		serviceMessageEvent.getMessage().bind(DomainStoppedEvent.class, this);
	}

	public synchronized void handle(DomainStoppedEvent domainStoppedEvent) {
		try {
			// Registers the stopped domain's TransferQuotaEnforcer through the base class. Any
			// exception is logged with the second message and is not rethrown.
			registerService(domainStoppedEvent.getDomain(), TransferQuotaEnforcer.class);
		} catch (Exception e) {
			logger2.log(Level.WARNING, MaxDownloadsService.logMessages[1], e);
		}
	}

	@Override
	protected void bindEvents() {
		super.bindEvents();
		context.bind(ServiceClassesEvent.class, this);
        // Added after the base bindings so that ServiceMessageEvent reaches
        // handle(ServiceMessageEvent), which sets up the DomainStoppedEvent subscription.
        context.bind(ServiceMessageEvent.class, this);
	}

	@Override
	protected boolean isSupported(ServiceDescriptor descriptor) {
		return descriptor.getClass().equals(MaxDownloadsServiceDescriptor.class);
	}

	private boolean isSecurityInstance(com.elrorio.inet.managedtransfer.Startable service) {
		return service.getClass().equals(TransferQuotaEnforcer.class);
	}

	private static final String[] logMessages = {
		MaxDownloadsService.decodeString(toXorChars("")),
		MaxDownloadsService.decodeString(toXorChars(""))
	};
	
	/**
	 * A one-character input is first XORed with a fixed value; a longer input is returned
	 * unchanged.
	 */
	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ 9);
		}
		return chars;
	}

	/**
	 * Each character is XORed in place with a key chosen by its index modulo five, and the result
	 * is interned.
	 */
	private static String decodeString(char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 95 : (i % 5 == 1 ? 40 : (i % 5 == 2 ? 72 : (i % 5 == 3 ? 93 : 9)))));
		}
		return new String(chars).intern();
	}

}
