/*
 * Runs the FTP service of the domains through the management events. onSet checks access and wraps
 * an FtpTransport, built from the domain, the server's FtpConfiguration and the descriptor, in a
 * PassiveSocketService. onGet and handleAccessRequest rebuild a descriptor from a running service
 * by passing it an FtpTransport with an empty descriptor to fill. handleAccessRequest refuses a
 * new descriptor equal to a running one, onPortVerification refuses a host and port for which
 * InetTools.verifyPort returns false, and every public callback is synchronized on the manager.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.AccountEventHandler;
import com.elrorio.inet.DispatchEvent;
import com.elrorio.inet.RequestRouter;
import com.elrorio.inet.ftp.AuthTlsHandler;
import com.elrorio.inet.ftp.FtpCommandHandler;
import com.elrorio.inet.ftp.SslSessionHandler;
import com.elrorio.inet.ftp.SslUserHandler;
import com.elrorio.inet.managedtransfer.Startable;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.FtpConfiguration;
import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.PasswordChangeHandler;
import com.elrorio.inet.mft.transport.AuthenticationHandler;
import com.elrorio.inet.mft.transport.CommandReplyHandler;
import com.elrorio.inet.mft.transport.PassiveSocketService;
import com.elrorio.inet.mft.transport.PermissionHandler;
import com.elrorio.inet.mft.transport.TransferCallback;
import com.elrorio.inet.mft.transport.TransferDescriptor;
import com.elrorio.inet.mft.transport.TransferPermissionHandler;
import com.elrorio.inet.mft.transport.TransportEventBridge;
import com.elrorio.inet.mft.transport.UserConnectionHandler;
import com.elrorio.inet.mft.transport.UserLoginHandler;
import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.Locale;
import java.util.logging.Level;

/**
 * The FTP service of the domains: creates a domain's FTP listener (plain, implicit SSL, explicit
 * SSL, or SSL forced before sign-in) from its service descriptor and the server's FTP
 * configuration, and describes a running one.
 */
public class FtpServiceManager extends AbstractServiceHandler implements ConfigRequestHandler,
        ConfigurationListEventHandler, SaveConfigurationsHandler, TransportServiceClassesHandler, PortVerificationListener {

    public FtpServiceManager(EventContext context, String id, DataFileFactory dataFileFactory) {
        super(context, id, dataFileFactory);
        // bindEvents is overridden below to add the FTP bindings after the base ones.
        bindEvents();
    }

    public synchronized void onSet(ServiceRequestEvent3 event) {
        if (!isSupported(event.getDescriptor()))
            return;
        try {
            // Access is checked against PassiveSocketService, the class under which FTP listeners
            // run; a PermissionException is answered below with a PermissionDeniedResult.
            checkAccess(event, PassiveSocketService.class);
            FtpServiceDescriptor descriptor = (FtpServiceDescriptor) event.getDescriptor();
            FtpConfiguration configuration = (FtpConfiguration) resolveConfiguration(event, FtpConfiguration.class,
                    new FtpConfiguration());
            // The FTP listener is a PassiveSocketService driven by an FtpTransport that supplies
            // its address and, when asked, its command handler.
            event.setService(new PassiveSocketService(event.getDomain(),
                    new FtpTransport(event.getDomain(), configuration, descriptor)));
        } catch (PermissionException e) {
            event.setFailure(new PermissionDeniedResult());
        } catch (Throwable e) {
            // Any other failure, Errors included, is logged at WARNING with describeThrowable's
            // text and returned as a ManagementException.
            logger2.log(Level.WARNING, describeThrowable(e), e);
            event.setFailure(new ManagementException(e));
        }
    }

    public synchronized void onGet(ServiceRequestEvent2 event) {
        if (!isFtpTransport(event.getTarget()))
            return;
        // Domain and configuration are null because this transport is used only to collect a
        // descriptor: its callbacks onMessage, onProgress and onError, the only code in
        // FtpTransport that sets host, port and type, fill the empty descriptor.
        FtpTransport transport = new FtpTransport(null, null, new FtpServiceDescriptor());
        ((PassiveSocketService) event.getTarget()).configure(transport);
        // The descriptor holds whatever configure reported through those callbacks; fields it did
        // not report keep the empty descriptor's values.
        event.setDescriptor(transport.descriptor);
    }

    public synchronized void handleAccessRequest(ServiceAccessRequest request) {
        if (!isSupported(request.getServiceDescriptor()))
            return;
        FtpServiceDescriptor newOne = (FtpServiceDescriptor) request.getServiceDescriptor();
        // Each PassiveSocketService among the candidates is described the same way as in onGet and
        // compared with the requested descriptor.
        for (Startable candidate : request.copyCandidates(PassiveSocketService.class)) {
            PassiveSocketService service = (PassiveSocketService) candidate;
            FtpTransport transport = new FtpTransport(null, null, new FtpServiceDescriptor());
            service.configure(transport);
            // Equality follows FtpServiceDescriptor.equals; a match with a running service denies
            // the request, naming that service and its domain.
            if (newOne.equals(transport.descriptor))
                request.setDenied(new PermissionException(service + "" + service.getDomain()));
        }
    }

    public synchronized void onConfigRequest(ConfigurationEvent event) {
        event.addConfiguration(new FtpConfiguration());
    }

    public synchronized void onEvent(ConfigurationListEvent event) {
        event.addConfiguration(loadConfiguration(event.getDomain(), new FtpConfiguration()));
    }

    public synchronized void handleEvent(SaveConfigurationsEvent event) {
        applyConfiguration(event, FtpConfiguration.class);
    }

    public synchronized void addTransportServiceClass(TransportServiceClassesEvent event) {
        event.addClass(PassiveSocketService.class);
    }

    public synchronized void onPortVerification(ServicePermissionChecker event) {
        if (!isSupported(event.getDescriptor()))
            return;
        FtpServiceDescriptor descriptor = (FtpServiceDescriptor) event.getDescriptor();
        // Denies the request when InetTools.verifyPort returns false for the descriptor's host and
        // port.
        if (!InetTools.verifyPort(descriptor.getHost(), descriptor.getPort(), false))
            event.setDenied(new PermissionException(descriptor.getHost() + "" + descriptor.getPort()));
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        context.bind(ConfigurationEvent.class, this);
        context.bind(ConfigurationListEvent.class, this);
        context.bind(SaveConfigurationsEvent.class, this);
        context.bind(TransportServiceClassesEvent.class, this);
        context.bind(ServicePermissionChecker.class, this);
    }

    @Override
    protected boolean isSupported(ServiceDescriptor descriptor) {
        return FtpServiceDescriptor.class.equals(descriptor.getClass());
    }

    private boolean isFtpTransport(Startable transport) {
        // Exact class match, so a subclass of PassiveSocketService is not treated as an FTP
        // listener here.
        return PassiveSocketService.class.equals(transport.getClass());
    }

    /**
     * A domain's FTP listener as its socket service sees it: the address to listen on and the
     * command handler of the descriptor's type; and, read back, the descriptor of a running one.
     */
    private static final class FtpTransport implements TransferDescriptor, TransferCallback {

        private final Domain domain;
        private final FtpConfiguration configuration;
        private final FtpServiceDescriptor descriptor;

        FtpTransport(Domain domain, FtpConfiguration configuration, FtpServiceDescriptor descriptor) {
            this.domain = domain;
            this.configuration = configuration;
            this.descriptor = descriptor;
        }

        /**
         * The socket service reads the listen address through these TransferDescriptor getters:
         * the host as path, the port as code and the FTP type as label.
         */
        public String getPath() {
            return descriptor.getHost();
        }

        public int getCode() {
            return descriptor.getPort();
        }

        public String getLabel() {
            return descriptor.getType();
        }

        public FtpCommandHandler resolveHandler(EventContext serviceContext) {
            // The settings carry the JVM's default locale, read when the handler is built, as
            // their only locale, plus the descriptor's key alias.
            FtpServerSettings settings = new FtpServerSettings(domain, new Locale[]{Locale.getDefault()},
                    configuration, descriptor.getKeyAlias());
            String type = descriptor.getType();
            FtpCommandHandler handler;
            // Any type other than the three SSL constants, null included, falls through to the
            // plain FtpCommandHandler.
            if (FtpServiceDescriptor.IMPLICIT_SSL.equals(type)) {
                handler = new SslSessionHandler(settings);
            } else if (FtpServiceDescriptor.EXPLICIT_SSL.equals(type)) {
                handler = new AuthTlsHandler(settings);
            } else if (FtpServiceDescriptor.FORCED_SSL.equals(type)) {
                handler = new SslUserHandler(settings);
            } else {
                handler = new FtpCommandHandler(settings);
            }
            // Every service context built here gets the same DispatchEvent handlers: the chosen
            // protocol handler, the domain's eight handlers from bindDomainHandlers, then account
            // events and request routing.
            serviceContext.bind(DispatchEvent.class, handler);
            bindDomainHandlers(serviceContext, domain);
            serviceContext.bind(DispatchEvent.class, new AccountEventHandler());
            serviceContext.bind(DispatchEvent.class, new RequestRouter());
            return handler;
        }

        /**
         * The callbacks below write what a running service reports back into the descriptor:
         * onMessage the host, onProgress the port, onError the FTP type.
         */
        public void onMessage(String host) {
            descriptor.setHost(host);
        }

        public void onProgress(int port) {
            descriptor.setPort(port);
        }

        public void onError(String type) {
            descriptor.setType(type);
        }

        /**
         * Nothing to record: the handler a running service reports is not part of the descriptor.
         */
        public void onComplete(FtpCommandHandler handler) {
        }
    }

    /** Binds to a domain service's context the domain's handlers of logins, permissions and transfers. */
    static void bindDomainHandlers(EventContext serviceContext, Domain domain) {
        // New handler objects are built for the given domain on each call, so each service context
        // gets its own instances.
        serviceContext.bind(DispatchEvent.class, new UserConnectionHandler(domain));
        serviceContext.bind(DispatchEvent.class, new PermissionHandler(domain));
        serviceContext.bind(DispatchEvent.class, new CommandReplyHandler(domain));
        serviceContext.bind(DispatchEvent.class, new UserLoginHandler(domain));
        serviceContext.bind(DispatchEvent.class, new TransferPermissionHandler(domain));
        serviceContext.bind(DispatchEvent.class, new AuthenticationHandler(domain));
        serviceContext.bind(DispatchEvent.class, new PasswordChangeHandler(domain));
        serviceContext.bind(DispatchEvent.class, new TransportEventBridge(domain));
    }
}
