/*
 * Builds and inspects SQL-backed authentication services for the management server's event system.
 * onSet turns a DBAuthenticationServiceDescriptor into a new SqlAuthenticationService, and onGet
 * rebuilds such a descriptor from a running service. handleAccessRequest applies the base class's
 * denial rule for this descriptor and service pair, and onServiceTypeLoad advertises the service
 * type to loaders. The synchronized handlers share one instance and its event context, and events
 * are bound once, at construction.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.managedtransfer.Startable;
import com.elrorio.inet.mft.authentication.SqlAuthenticationService;
import com.elrorio.inet.mft.management.descriptors.DBAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class DBAuthenticationServiceHandler extends AbstractServiceHandler implements AuthenticationServiceTypeListener {

    private final static String messages = decodeString(toXorChars(""));

    /**
     * bindEvents runs only after the base constructor returns, so the context handed to super is
     * in place before this handler binds itself to it.
     */
    public DBAuthenticationServiceHandler(EventContext context, String suffix, DataFileFactory dataFileFactory) {
        super(context, suffix, dataFileFactory);
        bindEvents();
    }

    /**
     * Descriptors of other classes return without touching the event, which leaves it unhandled so
     * another handler can answer it. setService and setFailure both mark the event handled.
     */
    public synchronized void onSet(ServiceRequestEvent3 e) {
        if (!isSupported(e.getDescriptor())) {
            return;
        }

        try {
            checkAccess(e, SqlAuthenticationService.class);
            DBAuthenticationServiceDescriptor descriptor = (DBAuthenticationServiceDescriptor) e.getDescriptor();
            Startable service = new SqlAuthenticationService(
                e.getDomain(),
                descriptor.getUrl(),
                descriptor.getUsername(),
                descriptor.getPassword(),
                descriptor.getSql(),
                descriptor.getStatementType(),
                descriptor.getAccountTemplate(),
                descriptor.getHasher()
            );
            e.setService(service);
        } catch (PermissionException noAccess) {
            // A failed access check becomes a permission-denied result and is not logged.
            e.setFailure(new PermissionDeniedResult());
        } catch (Throwable error) {
            logger2.log(Level.WARNING, messages, error);
            e.setFailure(new ManagementException(error));
        }
    }

    /**
     * Works only on services whose exact class is SqlAuthenticationService and ignores all others,
     * so other handlers can answer the same request.
     */
    public synchronized void onGet(ServiceRequestEvent2 e) {
        if (!acceptsService(e.getTarget())) {
            return;
        }

        SqlAuthenticationService service = (SqlAuthenticationService) e.getTarget();
        e.setDescriptor(new DBAuthenticationServiceDescriptor(
            service.getUrl(),
            service.getUser(),
            service.getPassword(),
            service.getQuery(),
            service.getDefaultGroup(),
            service.getHasher() != null ? service.getHasher().getClass().getName() : null,
            service.getQueryMode()
        ));
    }

    public synchronized void handleAccessRequest(ServiceAccessRequest e) {
        enforceDenial(e, DBAuthenticationServiceDescriptor.class, SqlAuthenticationService.class);
    }

    /**
     * Registers SqlAuthenticationService with the loader so it appears among the available
     * authentication service types.
     */
    public synchronized void onServiceTypeLoad(AuthenticationServiceTypeLoader e) {
        e.addType(SqlAuthenticationService.class);
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        context.bind(AuthenticationServiceTypeLoader.class, this);
    }

    @Override
    protected boolean isSupported(ServiceDescriptor descriptor) {
        // The match is on the exact class, so a subclass of DBAuthenticationServiceDescriptor is
        // not supported here.
        return DBAuthenticationServiceDescriptor.class.equals(descriptor.getClass());
    }

    private boolean acceptsService(Startable service) {
        return SqlAuthenticationService.class.equals(service.getClass());
    }

    /**
     * A single-character input has its only character XORed with a fixed value, and any other
     * length is returned unchanged as a char array.
     */
    private static char[] toXorChars(String s) {
        final char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x5b;
        }
        return chars;
    }

    // Reverses the XOR encoding of string literals with a repeating five-character key.
    private static String decodeString(char[] p) {
        // Each character is XORed with the key character picked by its index modulo 5, and the
        // array is changed in place.
        for (int i = 0, n = p.length; i < n; i++) {
            char c = p[i];
            switch (i % 5) {
            case 0:
                c ^= ')';
                break;
            case 1:
                c ^= '5';
                break;
            case 2:
                c ^= 'F';
                break;
            case 3:
                c ^= 'h';
                break;
            default:
                c ^= '[';
            }
            p[i] = c;
        }
        // Interning makes equal decoded results share one String instance.
        return new String(p).intern();
    }

}
