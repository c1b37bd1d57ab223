/*
 * Maps a domain's LDAP authentication descriptor to an LdapAuthenticationService and back, and
 * answers access requests for that service type. It also adds that type to the authentication type
 * loader. Binding happens in the constructor through the overridden bindEvents, so the manager
 * handles events as soon as it is built.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.managedtransfer.Startable;
import com.elrorio.inet.mft.authentication.LdapAuthenticationService;
import com.elrorio.inet.mft.management.descriptors.LDAPAccessAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

/** Sets up and describes the LDAP sign-in service of a domain ({@link LdapAuthenticationService}). */
public class LDAPAccessAuthenticationServiceManager extends AbstractServiceHandler implements AuthenticationServiceTypeListener {

    public LDAPAccessAuthenticationServiceManager(EventContext eventContext, String name, DataFileFactory dataFileFactory) {
        super(eventContext, name, dataFileFactory);
        bindEvents();
    }

    /**
     * Ignored unless the descriptor's class is exactly LDAPAccessAuthenticationServiceDescriptor.
     * checkAccess must pass before the service is built from host, port, SSL flag, user DN
     * pattern, account template and empty-password flag. A denial becomes a
     * PermissionDeniedResult; any other throwable is logged and set as a ManagementException.
     */
    public synchronized void onSet(ServiceRequestEvent3 event) {
        if (!isSupported(event.getDescriptor())) {
            return;
        }
        try {
            checkAccess(event, LdapAuthenticationService.class);
            LDAPAccessAuthenticationServiceDescriptor descriptor = (LDAPAccessAuthenticationServiceDescriptor) event.getDescriptor();
            event.setService(new LdapAuthenticationService(event.getDomain(), descriptor.getHost(), descriptor.getPort(),
                    descriptor.getUseSsl(), descriptor.getUserDNPattern(), descriptor.getAccountTemplate(),
                    descriptor.getEmptyPasswordAllowed()));
        } catch (PermissionException e) {
            event.setFailure(new PermissionDeniedResult());
        } catch (Throwable t) {
            logger2.log(Level.WARNING, t.getMessage(), t);
            event.setFailure(new ManagementException(t));
        }
    }

    /**
     * Describes only a target of exactly LdapAuthenticationService, copying its host, port, user
     * attribute, default group, SSL and empty-password settings into a new descriptor.
     */
    public synchronized void onGet(ServiceRequestEvent2 event) {
        if (!isSupportedBean(event.getTarget())) {
            return;
        }
        LdapAuthenticationService service = (LdapAuthenticationService) event.getTarget();
        event.setDescriptor(new LDAPAccessAuthenticationServiceDescriptor(service.getHost(), service.getPort(),
                service.getUserAttribute(), service.getDefaultGroup(), service.isUseSsl(), service.isAllowEmptyPassword()));
    }

    /**
     * Delegates to the base class with the descriptor and service classes this manager owns.
     */
    public synchronized void handleAccessRequest(ServiceAccessRequest request) {
        enforceDenial(request, LDAPAccessAuthenticationServiceDescriptor.class, LdapAuthenticationService.class);
    }

    public synchronized void onServiceTypeLoad(AuthenticationServiceTypeLoader loader) {
        loader.addType(LdapAuthenticationService.class);
    }

    /**
     * Adds the AuthenticationServiceTypeLoader binding after the base class's own bindings.
     */
    @Override
    protected void bindEvents() {
        super.bindEvents();
        context.bind(AuthenticationServiceTypeLoader.class, this);
    }

    @Override
    protected boolean isSupported(ServiceDescriptor descriptor) {
        return LDAPAccessAuthenticationServiceDescriptor.class.equals(descriptor.getClass());
    }

    private boolean isSupportedBean(Startable service) {
        return LdapAuthenticationService.class.equals(service.getClass());
    }
}
