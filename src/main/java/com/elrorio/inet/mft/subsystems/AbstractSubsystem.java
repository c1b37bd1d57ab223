/*
 * Base class for subsystems that own per-domain service components, tying a ServiceRegistry of
 * bindings to a ConfigurationCache built over the same store root and directory. Management events
 * bound by bindEvents on the constructor's context list, fetch, create (onSet) and delete
 * descriptors. A ServiceMessageEvent loads a domain's stored configuration and bindings and binds
 * this instance to that domain's own events, which start and stop its components. A
 * DomainDestroyedEvent undoes all of that. Subclasses choose their descriptors through isSupported
 * and build components through Subsystem.create. Most handlers are synchronized on the instance;
 * onServiceSetEvent, handleEvent and handle(ServiceDescriptorNotification) are not.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.managedtransfer.ConfigEventHandler;
import com.elrorio.inet.managedtransfer.ServiceDescriptorNotification;
import com.elrorio.inet.managedtransfer.ServiceDescriptorNotificationHandler;
import com.elrorio.inet.managedtransfer.ServiceDescriptorRequest;
import com.elrorio.inet.managedtransfer.Startable;
import com.elrorio.inet.managedtransfer.ValidationException;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainDestroyedEvent;
import com.elrorio.inet.mft.common.DomainListener;
import com.elrorio.inet.mft.common.DomainStartedEvent;
import com.elrorio.inet.mft.common.DomainStartedListener;
import com.elrorio.inet.mft.common.DomainStoppedEvent;
import com.elrorio.inet.mft.common.DomainStoppedListener;
import com.elrorio.inet.mft.common.ServiceSetEvent;
import com.elrorio.inet.mft.common.ServiceSetEventHandler;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.server.ConfigurationListEvent;
import com.elrorio.inet.mft.management.server.DeleteServiceDescriptorHandler;
import com.elrorio.inet.mft.management.server.ManagementException;
import com.elrorio.inet.mft.management.server.ServiceEventHandler;
import com.elrorio.inet.mft.management.server.ServiceEventHandler4;
import com.elrorio.inet.mft.management.server.ServiceEventHandler7;
import com.elrorio.inet.mft.management.server.ServiceGetHandler;
import com.elrorio.inet.mft.management.server.ServiceMessageEvent;
import com.elrorio.inet.mft.management.server.ServiceRequestEvent;
import com.elrorio.inet.mft.management.server.ServiceRequestEvent2;
import com.elrorio.inet.mft.management.server.ServiceRequestEvent3;
import com.elrorio.inet.mft.management.server.DeleteServiceDescriptorEvent;
import com.elrorio.inet.mft.management.server.ServiceSetHandler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * One instance implements every handler interface, so the same object is registered for each event
 * type in bindEvents and bindContextEvents.
 */
public abstract class AbstractSubsystem implements Subsystem,
		ServiceEventHandler4, DomainListener,
		ServiceEventHandler, ServiceEventHandler7, ServiceGetHandler, DeleteServiceDescriptorHandler,
		ServiceSetHandler, DomainStartedListener, DomainStoppedListener,
		ServiceSetEventHandler, ConfigEventHandler, ServiceDescriptorNotificationHandler {

	/**
	 * File name for the configuration store behind configurationCache.
	 */
	protected static final String storeFileName = decode(toChars(""));
	/**
	 * File name for the store behind the registry built in createRegistry.
	 */
	protected static final String handlerFileName = decode(toChars(""));
	protected final EventContext context;
	protected final String domainName;
	protected final ServiceRegistry registry;
	protected final ConfigurationCache configurationCache;
	protected final Logger logger;
	/**
	 * Index 0 names the logger, 1 and 2 frame the load-failure warning, 3 is the start-failure
	 * warning.
	 */
	private static final String[] STRINGS = { decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")) };
	
	public AbstractSubsystem(EventContext context, String domainName,
			String storeRoot, String storeDir, DataFileFactory fileFactory) {
		Assert.notNull(context);
		this.context = context;
		Assert.isValidString(domainName);
		this.domainName = domainName;
		// createRegistry reads domainName, so domainName must be assigned first.
		this.registry = createRegistry(storeRoot, storeDir, fileFactory);
		this.configurationCache = new ConfigurationCache(domainName, new ConfigurationFileStore(storeRoot, storeDir, storeFileName, fileFactory));
		logger = Logger.getLogger(STRINGS[0]);
	}
	
	@Override
	public synchronized void handle(ServiceMessageEvent event) {
		// The domain is bound before loading, so its lifecycle events reach this instance even
		// when the load below fails and is only logged.
		bindContextEvents(event.getMessage());
		Domain domain = event.getMessage();
		try {
			// A stored configuration wins; defaultConfiguration() is used only when no file
			// exists, and the registry receives whatever results, possibly null.
			Configuration configuration = configurationCache.load(domain, defaultConfiguration());
			registry.load(domain, this, configuration);
		} catch (Exception e) {
			logger.log(Level.WARNING, STRINGS[2] + domainName + STRINGS[1], e);
		}
	}

	@Override
	public synchronized void handle(DomainDestroyedEvent event) {
		Domain domain = event.getDomain();
		// Components are stopped before their configuration and registry context are dropped;
		// evict also deletes the configuration file on disk.
		registry.stopAll(domain);
		configurationCache.evict(domain);
		registry.removeContext(domain);
		unbindContextEvents(domain);
	}

	@Override
	public synchronized void listServices(ServiceRequestEvent request) {
		for (ServiceDescriptor descriptor : registry.getDescriptors(request.getDomain())) {
			request.addDescriptor(descriptor);
		}
	}

	@Override
	public synchronized void onEvent(ConfigurationListEvent event) {
		// With the base defaultConfiguration() returning null, a domain with nothing cached adds
		// no configuration to the event.
		Configuration configuration = configurationCache.get(event.getDomain(), defaultConfiguration());
		if (configuration != null) {
			event.addConfiguration(configuration);
		}
	}

	@Override
	public synchronized void onGet(ServiceRequestEvent2 request) {
		// When no descriptor matches the owner context and target, the request is left unchanged.
		ServiceDescriptor descriptor = registry.findDescriptor(request.getOwnerContext(), request.getTarget());
		if (descriptor != null) {
			request.setDescriptor(descriptor);
		}
	}

	@Override
	public synchronized void handle(DeleteServiceDescriptorEvent request) {
		ServiceDescriptor descriptor = request.getDescriptor();
		// Unsupported descriptors return without marking the request handled or failed.
		if (!isSupported(descriptor)) return;
		
		Domain context = request.getDomain();
		try {
			// The binding is stopped before removal; an exception from either step goes to
			// request.fail and setHandled is skipped.
			registry.stopBinding(context, descriptor);
			registry.removeBinding(context, descriptor);
			request.setHandled();
		} catch (Exception e) {
			request.fail(e);
		}
	}

	@Override
	public synchronized void onSet(ServiceRequestEvent3 request) {
		ServiceDescriptor descriptor = request.getDescriptor();
		if (!isSupported(descriptor)) return;
		
		Domain domain = request.getDomain();
		try {
			Configuration configuration = configurationCache.get(domain, defaultConfiguration());
			// An existing binding is reused, so repeated set requests for one descriptor return
			// the same component; only when none exists is one created with the cached
			// configuration and recorded.
			Startable component = registry.getBinding(domain, descriptor);
			if (component == null) {
				component = create(domain, descriptor, configuration);
				registry.addBinding(descriptor, component, domain);
			}
			request.setService(component);
		} catch (Exception e) {
			// Any failure, including a SubsystemException from create, reaches the caller wrapped
			// in a ManagementException.
			request.setFailure(new ManagementException(e));
		}
	}

	@Override
	public synchronized void handle(DomainStartedEvent event) {
		try {
			registry.startAll(event.getContext());
		} catch (ValidationException e) {
			logger.log(Level.WARNING, STRINGS[3]);
			// After a failed start every binding of the domain is stopped again, so none stays
			// running from a partial start.
			registry.stopAll(event.getContext());
		}
	}

	@Override
	public synchronized void handle(DomainStoppedEvent event) {
		registry.stopAll(event.getContext());
	}
	
	@Override
	public void onServiceSetEvent(ServiceSetEvent event) {
		for (Startable component : registry.getBindings(event.getContext())) {
			event.addComponent(component);
		}
	}
	
	@Override
	public void handleEvent(ServiceDescriptorRequest event) {
		// Events for descriptors with no binding here are ignored and left unhandled.
		if (registry.getBinding(event.getContext(), event.getDescriptor()) == null) return;
		
		try {
			registry.startBinding(event.getContext(), event.getDescriptor());
			event.setHandled();
		} catch (ValidationException e) {
			event.setError(e);
		}
	}
	
	@Override
	public void handle(ServiceDescriptorNotification event) {
		if (registry.getBinding(event.getContext(), event.getDescriptor()) == null) return;
		registry.stopBinding(event.getContext(), event.getDescriptor());
	}
	
	protected void bindEvents() {
		// These bindings use the constructor's context, not a domain's.
		context.bind(ServiceMessageEvent.class, this);
		context.bind(DomainDestroyedEvent.class, this);
		context.bind(ServiceRequestEvent.class, this);
		context.bind(ConfigurationListEvent.class, this);
		context.bind(ServiceRequestEvent2.class, this);
		context.bind(DeleteServiceDescriptorEvent.class, this);
		context.bind(ServiceRequestEvent3.class, this);
	}
	
	protected void unbindEvents() {
		context.unbind(ServiceMessageEvent.class, this);
		context.unbind(DomainDestroyedEvent.class, this);
		context.unbind(ServiceRequestEvent.class, this);
		context.unbind(ConfigurationListEvent.class, this);
		context.unbind(ServiceRequestEvent2.class, this);
		context.unbind(DeleteServiceDescriptorEvent.class, this);
		context.unbind(ServiceRequestEvent3.class, this);
	}

	/**
	 * The parameter shadows the field, so these bindings go to the given domain's context.
	 */
	protected void bindContextEvents(EventContext context) {
		context.bind(DomainStartedEvent.class, this);
		context.bind(DomainStoppedEvent.class, this);
		context.bind(ServiceSetEvent.class, this);
		context.bind(ServiceDescriptorRequest.class, this);
		context.bind(ServiceDescriptorNotification.class, this);
	}
	
	protected void unbindContextEvents(EventContext context) {
		context.unbind(DomainStartedEvent.class, this);
		context.unbind(DomainStoppedEvent.class, this);
		context.unbind(ServiceDescriptorRequest.class, this);
		context.unbind(ServiceDescriptorNotification.class, this);
	}
	
	/**
	 * Gates the delete and set handlers: false makes them return at once.
	 */
	protected abstract boolean isSupported(ServiceDescriptor descriptor);

	/**
	 * Called from the constructor, so an override runs before subclass fields are initialised;
	 * only context and domainName are set then.
	 */
	protected ServiceRegistry createRegistry(String storeRoot, String storeDir,
			DataFileFactory fileFactory) {
		return new ServiceRegistry(domainName, new ConfigurationFileStore(
				storeRoot, storeDir, handlerFileName, fileFactory), true);
	}

	/**
	 * Fallback used when a domain has no stored configuration; null means none.
	 */
	protected Configuration defaultConfiguration() {
		return null;
	}

	/**
	 * A single-character input is flipped with a fixed mask before decode; longer inputs pass
	 * through unchanged.
	 */
	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x66;
		}
		return chars;
	}

	// Reverses the XOR encoding of the string constants.
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			// The key depends on i % 5 and repeats every five characters; index 7 uses case 2.
			switch (i % 5) {
				case 0:
					key = 91;
					break;
				case 1:
					key = 118;
					break;
				case 2:
					key = 1;
					break;
				case 3:
					key = 102;
					break;
				default:
					key = 102;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		// Interning makes equal decoded constants share one instance.
		return new String(chars).intern();
	}
}
