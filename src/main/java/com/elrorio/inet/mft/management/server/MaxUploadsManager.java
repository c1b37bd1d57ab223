/*
 * Event handler that manages the upload quota guard of a domain, in the same way as the download
 * quota handler but with its own descriptor and guard classes. A set request with exactly the
 * matching descriptor class is access-checked, and then a guard is built from the limit, reset
 * period, transferred bytes and next reset time. A get request for an exact guard returns those
 * four values. The class registers the guard class for discovery and, through each service
 * message, subscribes to domain-stopped events so that the guard is re-registered for a stopped
 * domain. All public handlers are synchronized on the instance.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.managedtransfer.Startable;
import com.elrorio.inet.mft.common.DomainStoppedEvent;
import com.elrorio.inet.mft.common.DomainStoppedListener;
import com.elrorio.inet.mft.management.descriptors.MaxUploadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.UploadQuotaGuard;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class MaxUploadsManager extends AbstractServiceHandler implements ServiceClassesHandler, ServiceEventHandler4, DomainStoppedListener {

    /**
     * Computed once at class load; here index 0 is the warning text for a failed set and index 1
     * is the warning text for failed re-registration after a domain stops.
     */
    private static final String[] logMessages = {decodeString(toXorChars("")),
            decodeString(toXorChars(""))};

    public MaxUploadsManager(EventContext context, String objectName, DataFileFactory fileFactory) {
        super(context, objectName, fileFactory);
        bindEvents();
    }

    public synchronized void onSet(ServiceRequestEvent3 event) {
        // Exact class equality, so any other descriptor leaves the event untouched.
        if (!isSupported(event.getDescriptor())) {
            return;
        }
        try {
            checkAccess(event, UploadQuotaGuard.class);
            MaxUploadsServiceDescriptor descriptor = (MaxUploadsServiceDescriptor) event.getDescriptor();
            // Saved usage and next reset time are fed back in, so the new guard keeps counting
            // from where the described one stood.
            UploadQuotaGuard service = new UploadQuotaGuard(
                            event.getDomain(),
                            descriptor.getValue(),
                            descriptor.getResetPeriod(),
                            descriptor.getTransferredBytes(),
                            descriptor.getNextResetTime());
            event.setService(service);
        } catch (PermissionException e) {
            event.setFailure(new PermissionDeniedResult());
        } catch (Throwable e) {
            logger.log(Level.WARNING, logMessages[0], e);
            event.setFailure(new ManagementException(e));
        }
    }

    public synchronized void onGet(ServiceRequestEvent2 event) {
        // Exact class match, so the cast on the next statement cannot fail.
        if (!isManagedService(event.getTarget())) return;
        UploadQuotaGuard service = (UploadQuotaGuard) event.getTarget();
        MaxUploadsServiceDescriptor descriptor = new MaxUploadsServiceDescriptor(
                service.getLimit(),
                service.getResetPeriod(),
                service.getTransferredBytes(),
                service.getNextResetTime());
        event.setDescriptor(descriptor);
    }

    public synchronized void handleAccessRequest(ServiceAccessRequest event) {
        enforceDenial(event, MaxUploadsServiceDescriptor.class, UploadQuotaGuard.class);
    }

    public synchronized void onRegisterType(ServiceClassesEvent event) {
        event.addClass(UploadQuotaGuard.class);
    }

    public synchronized void handle(ServiceMessageEvent event) {
        // Attaches this handler to the domain-stopped event of each message that passes through
        // here.
        event.getMessage().bind(DomainStoppedEvent.class, this);
    }

    public synchronized void handle(DomainStoppedEvent event) {
        try {
            // Errors from re-registration are logged and swallowed, so the stop event still
            // completes for other listeners.
            registerService(event.getDomain(), UploadQuotaGuard.class);
        } catch (Exception e) {
            logger.log(Level.WARNING, logMessages[1], e);
        }
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        context.bind(ServiceClassesEvent.class, this);
        // Without the service-message binding, handle(DomainStoppedEvent) would never be
        // subscribed.
        context.bind(ServiceMessageEvent.class, this);
    }

    @Override
    protected boolean isSupported(ServiceDescriptor descriptor) {
        return MaxUploadsServiceDescriptor.class.equals(descriptor.getClass());
    }

    private boolean isManagedService(Startable service) {
        return UploadQuotaGuard.class.equals(service.getClass());
    }

    /**
     * Only a one-character string has its char XORed with 0x38; all other lengths are returned
     * unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] cc = s.toCharArray();
        if (cc.length == 1) {
            cc[0] ^= 0x38;
        }
        return cc;
    }

    /**
     * XORs each char in place with one of five constants cycling on index mod 5 (index 1 uses 102,
     * index 6 also uses 102), then interns the String.
     */
    private static String decodeString(char[] cc) {
        int i = 0;
        int ll = cc.length;
        char[] dd = cc;
        while (ll > i) {
            switch (i % 5) {
                case 0:
                    dd[i] = (char) (dd[i] ^ 11);
                    break;
                case 1:
                    dd[i] = (char) (dd[i] ^ 102);
                    break;
                case 2:
                    dd[i] = (char) (dd[i] ^ 63);
                    break;
                case 3:
                    dd[i] = (char) (dd[i] ^ 24);
                    break;
                default:
                    dd[i] = (char) (dd[i] ^ 56);
                    break;
            }
            i++;
        }
        String descr = new String(dd);
        return descr.intern();
    }
}
