/*
 * Maps database-access authentication descriptors to DatabaseAuthenticationService instances and
 * back. It follows the same handler pattern as the custom authentication manager. onSet checks
 * permission and creates the service from the descriptor's URL and account template. onGet
 * rebuilds a descriptor from the running service's JDBC URL and default group. Exact class checks
 * on both the descriptor and the service keep each request with its own handler. The constructor's
 * bindEvents also registers for the authentication type loader, so this service class is
 * advertised as an authentication type.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.managedtransfer.Startable;
import com.elrorio.inet.mft.authentication.DatabaseAuthenticationService;
import com.elrorio.inet.mft.management.descriptors.DBAccessAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class DBAccessAuthenticationServiceManager extends AbstractServiceHandler implements AuthenticationServiceTypeListener {

    /**
     * Warning text used when onSet fails for a reason other than permission. It is set once when
     * the class loads.
     */
    private static final String logMessage;

    // decodes the obfuscated log message
    static {
        char[] chars = "".toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 116;
        }
        int length = chars.length;
        for (int i = 0; i < length; ++i) {
            chars[i] = (char)(chars[i] ^ (i % 5 != 0 ? (i % 5 != 1 ? (i % 5 != 2 ? (i % 5 != 3 ? 116 : 15) : 85) : 73) : 101));
        }
        logMessage = new String(chars).intern();
    }

    /**
     * The overridden bindEvents is invoked here, after the superclass constructor has run, so both
     * the inherited bindings and the loader binding are in place once construction ends.
     */
    public DBAccessAuthenticationServiceManager(EventContext eventContext, String name, DataFileFactory dataFileFactory) {
        super(eventContext, name, dataFileFactory);
        this.bindEvents();
    }

    public synchronized void onSet(ServiceRequestEvent3 serviceRequestEvent3) {
        // Unsupported descriptors are ignored rather than failed, because other handlers on the
        // same event may accept them.
        if (!this.isSupported(serviceRequestEvent3.getDescriptor())) {
            return;
        }
        try {
            // The access check precedes construction, so a PermissionException stops the request
            // before any DatabaseAuthenticationService exists.
            this.checkAccess(serviceRequestEvent3, DatabaseAuthenticationService.class);
            DBAccessAuthenticationServiceDescriptor dBAccessAuthenticationServiceDescriptor = (DBAccessAuthenticationServiceDescriptor)serviceRequestEvent3.getDescriptor();
            // The new service gets the request's domain plus the descriptor's URL and account
            // template. Errors thrown here, such as from the constructor, fall into the Throwable
            // catch.
            DatabaseAuthenticationService databaseAuthenticationService = new DatabaseAuthenticationService(serviceRequestEvent3.getDomain(), dBAccessAuthenticationServiceDescriptor.getUrl(), dBAccessAuthenticationServiceDescriptor.getAccountTemplate());
            serviceRequestEvent3.setService(databaseAuthenticationService);
        }
        catch (PermissionException permissionException) {
            serviceRequestEvent3.setFailure(new PermissionDeniedResult());
        }
        catch (Throwable throwable) {
            this.logger2.log(Level.WARNING, logMessage, throwable);
            serviceRequestEvent3.setFailure(new ManagementException(throwable));
        }
    }

    public synchronized void onGet(ServiceRequestEvent2 serviceRequestEvent2) {
        // Only an exact DatabaseAuthenticationService target is described here; other targets
        // return without setting a descriptor.
        if (!this.isSupportedBean(serviceRequestEvent2.getTarget())) {
            return;
        }
        DatabaseAuthenticationService databaseAuthenticationService = (DatabaseAuthenticationService)serviceRequestEvent2.getTarget();
        // The descriptor is built from the live service's JDBC URL and default group, not from the
        // inputs onSet received.
        DBAccessAuthenticationServiceDescriptor dBAccessAuthenticationServiceDescriptor = new DBAccessAuthenticationServiceDescriptor(databaseAuthenticationService.getJdbcUrl(), databaseAuthenticationService.getDefaultGroup());
        serviceRequestEvent2.setDescriptor(dBAccessAuthenticationServiceDescriptor);
    }

    public synchronized void handleAccessRequest(ServiceAccessRequest serviceAccessRequest) {
        // Applies the inherited denial rule with this handler's descriptor and service classes.
        this.enforceDenial(serviceAccessRequest, DBAccessAuthenticationServiceDescriptor.class, DatabaseAuthenticationService.class);
    }

    public synchronized void onServiceTypeLoad(AuthenticationServiceTypeLoader authenticationServiceTypeLoader) {
        // Adds DatabaseAuthenticationService to the loader's authentication types when the loader
        // event reaches this handler.
        authenticationServiceTypeLoader.addType(DatabaseAuthenticationService.class);
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        // This binding is what routes AuthenticationServiceTypeLoader events to onServiceTypeLoad.
        this.context.bind(AuthenticationServiceTypeLoader.class, this);
    }

    @Override
    protected boolean isSupported(ServiceDescriptor serviceDescriptor) {
        // Compares Class objects with equals, so descriptor subclasses are not supported.
        return DBAccessAuthenticationServiceDescriptor.class.equals(serviceDescriptor.getClass());
    }

    private boolean isSupportedBean(Startable startable) {
        return DatabaseAuthenticationService.class.equals(startable.getClass());
    }
}
