/*
 * Event handler that manages the login lockout monitor service of a domain. A set request with
 * exactly the matching descriptor class is access-checked, and then a monitor is built from the
 * domain and the descriptor's three limits. A get request for an exact monitor instance returns a
 * descriptor filled from the monitor's current settings, so settings survive a read-then-set round
 * trip. The class also adds the monitor class to the service-class registration event. Access
 * requests go through the inherited denial check, and all public handlers are synchronized on the
 * instance.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.managedtransfer.Startable;
import com.elrorio.inet.mft.management.descriptors.AccountAuthorizationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.LoginLockoutMonitor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class AccountAuthorizationManager extends AbstractServiceHandler implements ServiceClassesHandler {

    /**
     * Computed once at class load through toXorChars and decodeString; used as the warning text
     * when building the monitor fails.
     */
    private static final String logMessage = decodeString(toXorChars(""));

    public AccountAuthorizationManager(EventContext context, String objectName, DataFileFactory fileFactory) {
        super(context, objectName, fileFactory);
        // Subscribes only after the superclass constructor has run, because bindEvents uses the
        // inherited context.
        bindEvents();
    }

    public synchronized void onSet(ServiceRequestEvent3 event) {
        // Exact class match, so other descriptor classes and subclasses are ignored and left to
        // their own handlers.
        if (!isSupported(event.getDescriptor())) {
            return;
        }
        try {
            checkAccess(event, LoginLockoutMonitor.class);
            // Safe to cast only because isSupported has just confirmed the exact class.
            AccountAuthorizationServiceDescriptor descriptor = (AccountAuthorizationServiceDescriptor) event.getDescriptor();
            // Arguments are positional: max attempts, then max timeout, then restoring timeout;
            // onGet reads them back as max attempts, lockout window and lockout duration, in the
            // same order.
            LoginLockoutMonitor service = new LoginLockoutMonitor(
                            event.getDomain(),
                            descriptor.getMaxAttempts(),
                            descriptor.getMaxTimeout(),
                            descriptor.getRestoringTimeout());
            event.setService(service);
        } catch (PermissionException e) {
            event.setFailure(new PermissionDeniedResult());
        } catch (Throwable e) {
            logger.log(Level.WARNING, logMessage, e);
            event.setFailure(new ManagementException(e));
        }
    }

    public synchronized void onGet(ServiceRequestEvent2 event) {
        if (!isManagedService(event.getTarget())) {
            return;
        }
        // The cast holds because isManagedService matched the exact class above.
        LoginLockoutMonitor service = (LoginLockoutMonitor) event.getTarget();
        AccountAuthorizationServiceDescriptor descriptor = new AccountAuthorizationServiceDescriptor(
                service.getMaxAttempts(),
                service.getLockoutWindow(),
                service.getLockoutDuration());
        event.setDescriptor(descriptor);
    }

    public synchronized void handleAccessRequest(ServiceAccessRequest event) {
        enforceDenial(event, AccountAuthorizationServiceDescriptor.class, LoginLockoutMonitor.class);
    }

    public synchronized void onRegisterType(ServiceClassesEvent event) {
        event.addClass(LoginLockoutMonitor.class);
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        // Adds the service-class registration subscription to the inherited bindings, so
        // onRegisterType is reached when that event dispatches.
        context.bind(ServiceClassesEvent.class, this);
    }

    @Override
    protected boolean isSupported(ServiceDescriptor descriptor) {
        return AccountAuthorizationServiceDescriptor.class.equals(descriptor.getClass());
    }

    private boolean isManagedService(Startable service) {
        return LoginLockoutMonitor.class.equals(service.getClass());
    }

    /**
     * Only a one-character input has its char XORed with 0x49; any other length is returned as a
     * plain copy.
     */
    private static char[] toXorChars(String s) {
        char[] cc = s.toCharArray();
        if (cc.length == 1) {
            cc[0] ^= 0x49;
        }
        return cc;
    }

    /**
     * XORs each char in place with one of five constants that cycle by index mod 5 (index 3 uses
     * 69, index 8 also uses 69), then interns the resulting String.
     */
    private static String decodeString(char[] cc) {
        int i = 0;
        int ll = cc.length;
        char[] dd = cc;
        while (ll > i) {
            switch (i % 5) {
                case 0:
                    dd[i] = (char) (dd[i] ^ 7);
                    break;
                case 1:
                    dd[i] = (char) (dd[i] ^ 75);
                    break;
                case 2:
                    dd[i] = (char) (dd[i] ^ 23);
                    break;
                case 3:
                    dd[i] = (char) (dd[i] ^ 69);
                    break;
                default:
                    dd[i] = (char) (dd[i] ^ 73);
                    break;
            }
            i++;
        }
        String descr = new String(dd);
        return descr.intern();
    }
}
