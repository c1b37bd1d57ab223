/*
 * Event handler that manages the download quota guard of a domain. A set request with exactly the
 * matching descriptor class is access-checked, and then a guard is built from the limit, reset
 * period, transferred bytes and next reset time. A get request for an exact guard returns those
 * same four values, so counters carry over when a guard is read and set again. The class also
 * registers the guard class for type discovery. For each service message it subscribes to that
 * message's domain-stopped event, and when a domain stops it re-registers the guard for that
 * domain. All public handlers are synchronized on the instance.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.managedtransfer.Startable;
import com.elrorio.inet.mft.common.DomainStoppedEvent;
import com.elrorio.inet.mft.common.DomainStoppedListener;
import com.elrorio.inet.mft.management.descriptors.MaxTransfersServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.DownloadQuotaGuard;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class MaxTransfersManager extends AbstractServiceHandler implements ServiceClassesHandler, ServiceEventHandler4, DomainStoppedListener {

    /**
     * Both entries are computed at class load; index 0 is the warning text for re-registration
     * after a domain stops, and index 1 is the warning text for a failed set.
     */
    private static final String[] logMessages = {decodeString(toXorChars("")),
            decodeString(toXorChars(""))};

    public MaxTransfersManager(EventContext context, String objectName, DataFileFactory fileFactory) {
        super(context, objectName, fileFactory);
        bindEvents();
    }

    public synchronized void onSet(ServiceRequestEvent3 event) {
        // Exact class equality, so only this descriptor class is handled and everything else is
        // left unchanged.
        if (!isSupported(event.getDescriptor())) {
            return;
        }
        try {
            checkAccess(event, DownloadQuotaGuard.class);
            MaxTransfersServiceDescriptor descriptor = (MaxTransfersServiceDescriptor) event.getDescriptor();
            // The descriptor's transferred bytes and next reset time are passed in, so a rebuilt
            // guard continues from the saved usage instead of starting from zero.
            DownloadQuotaGuard service = new DownloadQuotaGuard(
                            event.getDomain(),
                            descriptor.getValue(),
                            descriptor.getResetPeriod(),
                            descriptor.getTransferredBytes(),
                            descriptor.getNextResetTime());
            event.setService(service);
        } catch (PermissionException e) {
            event.setFailure(new PermissionDeniedResult());
        } catch (Throwable e) {
            logger.log(Level.WARNING, logMessages[1], e);
            event.setFailure(new ManagementException(e));
        }
    }

    public synchronized void onGet(ServiceRequestEvent2 event) {
        // Any target that is not exactly a guard instance is left for other handlers; the cast
        // below depends on this check.
        if (!isManagedService(event.getTarget())) return;
        DownloadQuotaGuard service = (DownloadQuotaGuard) event.getTarget();
        MaxTransfersServiceDescriptor descriptor = new MaxTransfersServiceDescriptor(
                service.getLimit(),
                service.getResetPeriod(),
                service.getTransferredBytes(),
                service.getNextResetTime());
        event.setDescriptor(descriptor);
    }

    public synchronized void handleAccessRequest(ServiceAccessRequest event) {
        enforceDenial(event, MaxTransfersServiceDescriptor.class, DownloadQuotaGuard.class);
    }

    public synchronized void onRegisterType(ServiceClassesEvent event) {
        event.addClass(DownloadQuotaGuard.class);
    }

    public synchronized void handle(ServiceMessageEvent event) {
        // Binds this handler to the message's own domain-stopped event, so the stop handling below
        // fires for each domain whose message passes through here.
        event.getMessage().bind(DomainStoppedEvent.class, this);
    }

    public synchronized void handle(DomainStoppedEvent event) {
        try {
            // Failures are only logged, not rethrown, so one failed registration does not stop the
            // dispatch of the domain-stopped event.
            registerService(event.getDomain(), DownloadQuotaGuard.class);
        } catch (Exception e) {
            logger.log(Level.WARNING, logMessages[0], e);
        }
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        context.bind(ServiceClassesEvent.class, this);
        // Both extra subscriptions are added to the inherited ones; without the service-message
        // binding, the domain-stopped handler is never attached.
        context.bind(ServiceMessageEvent.class, this);
    }

    @Override
    protected boolean isSupported(ServiceDescriptor descriptor) {
        return MaxTransfersServiceDescriptor.class.equals(descriptor.getClass());
    }

    private boolean isManagedService(Startable service) {
        return DownloadQuotaGuard.class.equals(service.getClass());
    }

    /**
     * Only a one-character input is changed, by XOR with 0x2f; inputs of any other length are
     * copied unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] cc = s.toCharArray();
        if (cc.length == 1) {
            cc[0] ^= 0x2f;
        }
        return cc;
    }

    /**
     * XORs each char in place with one of five constants chosen by index mod 5 (index 4 gives the
     * default branch, 47), then builds and interns a String.
     */
    private static String decodeString(char[] cc) {
        int i = 0;
        int ll = cc.length;
        char[] dd = cc;
        while (ll > i) {
            switch (i % 5) {
                case 0:
                    dd[i] = (char) (dd[i] ^ 86);
                    break;
                case 1:
                    dd[i] = (char) (dd[i] ^ 57);
                    break;
                case 2:
                    dd[i] = (char) (dd[i] ^ 66);
                    break;
                case 3:
                    dd[i] = (char) (dd[i] ^ 110);
                    break;
                default:
                    dd[i] = (char) (dd[i] ^ 47);
                    break;
            }
            i++;
        }
        String descr = new String(dd);
        return descr.intern();
    }
}
