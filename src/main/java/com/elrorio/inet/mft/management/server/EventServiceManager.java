/*
 * Handles management requests for event services backed by DomainTriggerRegistry. onSet builds a
 * registry from an EventServiceDescriptor, and onGet fills a new descriptor from a running
 * registry. Access requests are answered for that single service class, and the class is added to
 * class-list events. Requests naming other descriptor or service classes return without change.
 * Each handler is synchronized on the manager.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.managedtransfer.Startable;
import com.elrorio.inet.mft.management.descriptors.EventServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.workflow.DomainTriggerRegistry;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class EventServiceManager extends AbstractServiceHandler implements ConfigurationEventHandler
{
	/**
	 * Creates a new EventService manager.
	 * @param context Event context
	 * @param scope Service name
	 * @param fileFactory Data file factory
	 */
	public EventServiceManager(EventContext context, String scope,
			DataFileFactory fileFactory)
	{
		super(context, scope, fileFactory);
		// Binding runs at the end of the constructor, after the superclass and all fields are set
		// up.
		bindEvents();
	}

	public synchronized void onSet(ServiceRequestEvent3 event) {
		if (!isSupported(event.getDescriptor())) return;

		// A PermissionException from checkAccess becomes PermissionDeniedResult. Any other
		// throwable, such as a failing registry constructor, is logged and wrapped in
		// ManagementException, so none propagates to the caller of onSet.
		try {
			checkAccess(event, DomainTriggerRegistry.class);

			EventServiceDescriptor descriptor = (EventServiceDescriptor) event.getDescriptor();
			event.setService(new DomainTriggerRegistry(event.getDomain(), descriptor));
		}
		catch (PermissionException exception) {
			event.setFailure(new PermissionDeniedResult());
		}
		catch (Throwable exception) {
			logger2.log(Level.WARNING, errorMessage, exception);
			event.setFailure(new ManagementException(exception));
		}
	}

	public synchronized void onGet(ServiceRequestEvent2 event) {
		if (!isEventService(event.getTarget())) return;

		EventServiceDescriptor descriptor = new EventServiceDescriptor();
		DomainTriggerRegistry service = (DomainTriggerRegistry) event.getTarget();

		// The registry writes its trigger settings into the empty descriptor, which then becomes
		// the reply.
		service.configureTriggers(descriptor);
		event.setDescriptor(descriptor);
	}

	public synchronized void handleAccessRequest(ServiceAccessRequest event) {
		enforceDenial(event, EventServiceDescriptor.class, DomainTriggerRegistry.class);
	}

	/**
	 * Adds the supported services.
	 * @param event The event.
	 */
	public synchronized void handleEvent(ClassListEvent event){
		event.addClass(DomainTriggerRegistry.class);
	}

	@Override
	protected void bindEvents() {
		super.bindEvents();
		// Adds ClassListEvent to the events bound by the superclass; without it handleEvent is
		// never called.
		context.bind(ClassListEvent.class, this);
	}

	@Override
	protected boolean isSupported(ServiceDescriptor descriptor) {
		// This is an exact class match, so subclasses of EventServiceDescriptor are not handled
		// here.
		return EventServiceDescriptor.class.equals(descriptor.getClass());
	}

	private boolean isEventService(Startable service) {
		return DomainTriggerRegistry.class.equals(service.getClass());
	}
	
	private static char[] toXorChars(final String s)
    {
		final char xor = (char) 79;
		char[] tmpArray = s.toCharArray();
		if (tmpArray.length == 1	) {
			tmpArray[0] = (char)(tmpArray[0] ^ xor);
		}
		return tmpArray;
	}

    /**
     * XORs each character with the key character at the same index modulo the key length, then
     * interns the result.
     */
    private static String decodeString(final  char[] encArray) {
        final char[] xor = new char[] {63, 73, 91, 78, 79};
        char[] resultArray = new char[encArray.length];
        for(int ii=0, len = resultArray.length; ii < len; ii++){
            resultArray[ii] = (char) (encArray[ii] ^ xor[ii % xor.length]);
        }
        return new String(resultArray).intern();
    }

	private static final String errorMessage = decodeString(toXorChars(""));
}
