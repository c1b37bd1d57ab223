/*
 * Event handler that manages the account authentication service of a domain. A set request is
 * handled only when its descriptor is exactly the matching class: access is checked, then a new
 * service is built from the request's domain alone. A get request for a service of exactly the
 * service class receives a descriptor built with no arguments. A type-load event receives the
 * service class, and access requests go through the inherited denial check. Every public handler
 * is synchronized on the instance, so these requests are handled one at a time.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.managedtransfer.Startable;
import com.elrorio.inet.mft.authentication.AccountAuthenticationService;
import com.elrorio.inet.mft.management.descriptors.AccountAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class AccountAuthenticationManager extends AbstractServiceHandler implements AuthenticationServiceTypeListener {


    /**
     * Computed once, when the class loads, by passing the literal through toXorChars and then
     * decodeString; used as the warning text when building the service fails.
     */
    private static final String logMessage = decodeString(toXorChars(""));

    public AccountAuthenticationManager(EventContext context, String objectName, DataFileFactory fileFactory) {
        super(context, objectName, fileFactory);
        // Runs after the superclass constructor, which receives the context that bindEvents
        // subscribes to.
        bindEvents();
    }

    public synchronized void onSet(ServiceRequestEvent3 event) {
        // The check is exact class equality, so a descriptor of any other class, or a subclass of
        // this one, is left for other handlers and the event is not changed.
        if (!isSupported(event.getDescriptor())) {
            return;
        }
        try {
            checkAccess(event, AccountAuthenticationService.class);
            AccountAuthenticationService service = new AccountAuthenticationService(event.getDomain());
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
        event.setDescriptor(new AccountAuthenticationServiceDescriptor());
    }

    public synchronized void handleAccessRequest(ServiceAccessRequest event) {
        enforceDenial(event, AccountAuthenticationServiceDescriptor.class, AccountAuthenticationService.class);
    }

    public synchronized void onServiceTypeLoad(AuthenticationServiceTypeLoader event) {
        event.addType(AccountAuthenticationService.class);
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        // Adds the type-loader subscription on top of whatever the superclass binds, so
        // onServiceTypeLoad receives load events.
        context.bind(AuthenticationServiceTypeLoader.class, this);
    }

    @Override
    protected boolean isSupported(ServiceDescriptor descriptor) {
        return AccountAuthenticationServiceDescriptor.class.equals(descriptor.getClass());
    }

    private boolean isManagedService(Startable service) {
        return AccountAuthenticationService.class.equals(service.getClass());
    }

    /**
     * Copies the string into a new char array; only a one-character input has its single char
     * XORed with 0x1a, and empty or longer inputs pass through unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] cc = s.toCharArray();
        if (cc.length == 1) {
            cc[0] ^= 0x1a;
        }
        return cc;
    }

    /**
     * XORs every char in place with one of five constants picked by index mod 5; index 7 gives 7 %
     * 5 = 2, so 57. The caller's array is overwritten, not copied, and the result is interned.
     */
    private static String decodeString(char[] cc) {
        int i = 0;
        int ll = cc.length;
        char[] dd = cc;
        while (ll > i) {
            switch (i % 5) {
                case 0:
                    dd[i] = (char) (dd[i] ^ 32);
                    break;
                case 1:
                    dd[i] = (char) (dd[i] ^ 100);
                    break;
                case 2:
                    dd[i] = (char) (dd[i] ^ 57);
                    break;
                case 3:
                    dd[i] = (char) (dd[i] ^ 49);
                    break;
                default:
                    dd[i] = (char) (dd[i] ^ 26);
                    break;
            }
            i++;
        }
        String descr = new String(dd);
        return descr.intern();
    }
}
