/*
 * Turns custom authentication descriptors into running DelegatingAuthenticationService instances,
 * and turns those services back into descriptors. It is one of the service handlers built on
 * AbstractServiceHandler. onSet checks permission, builds the service from the descriptor's
 * authentication and account template, and hands it to the request event. onGet reads a live
 * service and answers with a descriptor holding the delegate's class name and account provider.
 * Both paths first compare the exact runtime class, so requests for other service types pass
 * through untouched. The constructor binds events, including the authentication type loader.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.managedtransfer.Startable;
import com.elrorio.inet.mft.authentication.DelegatingAuthenticationService;
import com.elrorio.inet.mft.management.descriptors.CustomAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class CustomAuthenticationServiceManager extends AbstractServiceHandler implements AuthenticationServiceTypeListener {

    /**
     * Text logged with the warning when building the service fails in onSet. It is computed once
     * at class load and interned.
     */
    private static final String logMessage;

    // decodes the obfuscated log message
    static {
        char[] chars = "".toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 42;
        }
        int length = chars.length;
        for (int i = 0; i < length; ++i) {
            chars[i] = (char)(chars[i] ^ (i % 5 != 0 ? (i % 5 != 1 ? (i % 5 != 2 ? (i % 5 != 3 ? 42 : 81) : 75) : 57) : 46));
        }
        logMessage = new String(chars).intern();
    }

    /**
     * bindEvents runs only after super(...) has returned. Dynamic dispatch runs this class's
     * override, so the type-loader binding is added as well as the inherited ones.
     */
    public CustomAuthenticationServiceManager(EventContext eventContext, String name, DataFileFactory dataFileFactory) {
        super(eventContext, name, dataFileFactory);
        this.bindEvents();
    }

    public synchronized void onSet(ServiceRequestEvent3 serviceRequestEvent3) {
        // A descriptor of another class returns without setting a service or a failure, which
        // leaves the event open for the handler that supports it.
        if (!this.isSupported(serviceRequestEvent3.getDescriptor())) {
            return;
        }
        try {
            // Permission is checked before the cast and the construction, so a denied caller never
            // causes a service to be created; PermissionException maps to PermissionDeniedResult
            // below.
            this.checkAccess(serviceRequestEvent3, DelegatingAuthenticationService.class);
            CustomAuthenticationServiceDescriptor customAuthenticationServiceDescriptor = (CustomAuthenticationServiceDescriptor)serviceRequestEvent3.getDescriptor();
            DelegatingAuthenticationService delegatingAuthenticationService = new DelegatingAuthenticationService(serviceRequestEvent3.getDomain(), customAuthenticationServiceDescriptor.getAuthentication(), customAuthenticationServiceDescriptor.getAccountTemplate());
            serviceRequestEvent3.setService(delegatingAuthenticationService);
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
        // Exact class comparison: a subclass of DelegatingAuthenticationService is not answered by
        // this handler.
        if (!this.isSupportedBean(serviceRequestEvent2.getTarget())) {
            return;
        }
        DelegatingAuthenticationService delegatingAuthenticationService = (DelegatingAuthenticationService)serviceRequestEvent2.getTarget();
        // The class name is read from the live delegate object, not from the descriptor the
        // service was created from.
        CustomAuthenticationServiceDescriptor customAuthenticationServiceDescriptor = new CustomAuthenticationServiceDescriptor(delegatingAuthenticationService.getDelegate().getClass().getName(), delegatingAuthenticationService.getAccountProvider());
        serviceRequestEvent2.setDescriptor(customAuthenticationServiceDescriptor);
    }

    public synchronized void handleAccessRequest(ServiceAccessRequest serviceAccessRequest) {
        // Uses the shared denial rule with this handler's descriptor class and service class as
        // the pair it guards.
        this.enforceDenial(serviceAccessRequest, CustomAuthenticationServiceDescriptor.class, DelegatingAuthenticationService.class);
    }

    public synchronized void onServiceTypeLoad(AuthenticationServiceTypeLoader authenticationServiceTypeLoader) {
        // Called for each AuthenticationServiceTypeLoader event delivered through the binding in
        // bindEvents; it adds this handler's service class to the loader's types.
        authenticationServiceTypeLoader.addType(DelegatingAuthenticationService.class);
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        // Without this binding onServiceTypeLoad would never be invoked for this handler.
        this.context.bind(AuthenticationServiceTypeLoader.class, this);
    }

    @Override
    protected boolean isSupported(ServiceDescriptor serviceDescriptor) {
        // Class equality means only the exact descriptor class matches, never a subclass. A null
        // descriptor would throw NullPointerException at getClass.
        return CustomAuthenticationServiceDescriptor.class.equals(serviceDescriptor.getClass());
    }

    private boolean isSupportedBean(Startable startable) {
        return DelegatingAuthenticationService.class.equals(startable.getClass());
    }
}
