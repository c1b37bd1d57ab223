/*
 * Turns a domain's IP-authorization descriptor into a LoginBlocker and back, and answers access
 * requests for that service type. It also lists LoginBlocker among the known service classes. The
 * constructor binds every event, including ServiceClassesEvent, through the overridden bindEvents.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.managedtransfer.Startable;
import com.elrorio.inet.mft.management.descriptors.IPAuthorizationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.LoginBlocker;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

/** Sets up and describes the blocking of addresses after failed sign-ins in a domain ({@link LoginBlocker}). */
public class IPAuthorizationServiceManager extends AbstractServiceHandler implements ServiceClassesHandler {

    public IPAuthorizationServiceManager(EventContext context, String objectName, DataFileFactory fileFactory) {
        super(context, objectName, fileFactory);
        bindEvents();
    }

    /**
     * Acts only on a descriptor of exactly this type, and the access check runs before the blocker
     * is built. A PermissionException becomes a permission-denied failure; any other throwable is
     * logged and set on the event wrapped in a ManagementException.
     */
    public synchronized void onSet(ServiceRequestEvent3 event) {
        if (!isSupported(event.getDescriptor())) {
            return;
        }
        try {
            checkAccess(event, LoginBlocker.class);
            IPAuthorizationServiceDescriptor descriptor = (IPAuthorizationServiceDescriptor) event.getDescriptor();
            event.setService(new LoginBlocker(event.getDomain(), descriptor.getMaxAttempts(),
                    descriptor.getMaxTimeout(), descriptor.getRestoringTimeout()));
        } catch (PermissionException e) {
            event.setFailure(new PermissionDeniedResult());
        } catch (Throwable e) {
            logger2.log(Level.WARNING, e.getMessage(), e);
            event.setFailure(new ManagementException(e));
        }
    }

    /**
     * Describes only a target whose class is exactly LoginBlocker, building the descriptor from
     * its attempt limit, attempt window and block duration.
     */
    public synchronized void onGet(ServiceRequestEvent2 event) {
        if (!isManagedService(event.getTarget())) {
            return;
        }
        LoginBlocker service = (LoginBlocker) event.getTarget();
        event.setDescriptor(new IPAuthorizationServiceDescriptor(service.getMaxAttempts(),
                service.getAttemptWindow(), service.getBlockDuration()));
    }

    public synchronized void handleAccessRequest(ServiceAccessRequest event) {
        enforceDenial(event, IPAuthorizationServiceDescriptor.class, LoginBlocker.class);
    }

    public synchronized void onRegisterType(ServiceClassesEvent event) {
        event.addClass(LoginBlocker.class);
    }

    /**
     * The superclass bindings come first; this then binds ServiceClassesEvent to this manager.
     */
    @Override
    protected void bindEvents() {
        super.bindEvents();
        context.bind(ServiceClassesEvent.class, this);
    }

    /**
     * Compares classes with equals, so a subclass of the descriptor is not handled here.
     */
    @Override
    protected boolean isSupported(ServiceDescriptor descriptor) {
        return IPAuthorizationServiceDescriptor.class.equals(descriptor.getClass());
    }

    private boolean isManagedService(Startable service) {
        return LoginBlocker.class.equals(service.getClass());
    }
}
