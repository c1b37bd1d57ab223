package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.AbstractHandlerRegistry;
import com.elrorio.inet.AuthEventHandler;
import com.elrorio.inet.DispatchEvent;
import com.elrorio.inet.EventDispatcher;
import com.elrorio.inet.EventRouter;
import com.elrorio.inet.HandshakeHandler;
import com.elrorio.inet.KeyExchangeHandler;
import com.elrorio.inet.KeyPairHolder;
import com.elrorio.inet.MessageEvent2;
import com.elrorio.inet.MessageEventHandler2;
import com.elrorio.inet.NameHandler;
import com.elrorio.inet.RequestProtocolHandler;
import com.elrorio.inet.RsaSignatureHandler;
import com.elrorio.inet.SessionRequest;
import com.elrorio.inet.SignatureKeyCodec;
import com.elrorio.inet.VersionInfo;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.KeyPairEvent;
import com.elrorio.inet.mft.management.descriptors.SftpConfiguration;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.inet.mft.transport.ExtendedCommandHandler;
import com.elrorio.inet.mft.transport.RemoteTransferCallback;
import com.elrorio.inet.mft.transport.RemoteTransferDescriptor;
import com.elrorio.util.event.EventContext;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

/**
 * A domain's SFTP listener as its socket service sees it: the address to listen on and the SSH server
 * session that each accepted connection runs (identification lines, key exchange with the manager's
 * algorithms, user authentication against the domain); and, read back, the descriptor of a running one.
 */
final class SftpServiceHandler implements RemoteTransferDescriptor, RemoteTransferCallback {

    /*
     * The protocol's names of the server's host key algorithm, of the user authentication service and of
     * the connection service. The code hides all of its protocol names (they are empty strings here);
     * these stay empty likewise.
     */
    private static final String HOST_KEY_NAME = "";
    private static final String USER_AUTH_NAME = "";
    private static final String CONNECTION_NAME = "";

    private final Domain domain;
    private final SftpConfiguration configuration;
    private final SftpServiceDescriptor descriptor;
    private final Map ciphers;
    private final Map macs;
    private final Map keyExchanges;
    private final Map compressions;

    /**
     * Nothing is checked here. createDefault passes a null domain and configuration, so
     * resolveHandler works only on a handler made by create.
     */
    private SftpServiceHandler(Domain domain, SftpConfiguration configuration, SftpServiceDescriptor descriptor,
            Map ciphers, Map macs, Map keyExchanges, Map compressions) {
        this.domain = domain;
        this.configuration = configuration;
        this.descriptor = descriptor;
        this.ciphers = ciphers;
        this.macs = macs;
        this.keyExchanges = keyExchanges;
        this.compressions = compressions;
    }

    static SftpServiceHandler create(Domain domain, SftpConfiguration configuration, SftpServiceDescriptor descriptor,
            Map ciphers, Map macs, Map keyExchanges, Map compressions) {
        return new SftpServiceHandler(domain, configuration, descriptor, ciphers, macs, keyExchanges, compressions);
    }

    /** An empty handler, for reading back the descriptor of a running service. */
    static SftpServiceHandler createDefault() {
        // Empty maps and a new descriptor; the callbacks below fill the descriptor as a running
        // service reports its host, port and authentication type.
        return new SftpServiceHandler(null, null, new SftpServiceDescriptor(), Collections.EMPTY_MAP,
                Collections.EMPTY_MAP, Collections.EMPTY_MAP, Collections.EMPTY_MAP);
    }

    SftpServiceDescriptor getDescriptor() {
        return descriptor;
    }

    /**
     * Path is the host, code is the port and label is the authentication type.
     */
    public String getPath() {
        return descriptor.getHost();
    }

    public int getCode() {
        return descriptor.getPort();
    }

    public String getLabel() {
        return descriptor.getAuthenticationType();
    }

    /**
     * SFTP listeners give no status and no priority.
     */
    public Integer getStatus() {
        return null;
    }

    public Integer getPriority() {
        return null;
    }

    /**
     * Binds to the service's context the handlers of each accepted connection: the identification
     * lines, then the SSH session, and the domain's handlers of logins, permissions and transfers.
     */
    public RequestProtocolHandler resolveHandler(EventContext serviceContext) {
        // A new dispatcher on each call, filled again from the maps.
        final EventDispatcher dispatcher = new EventDispatcher(SftpServiceManager.getProviderClasses());
        // Each map goes from an algorithm name to its settings. The value type differs from map to
        // map, and a wrong type fails its cast.
        for (Iterator i = keyExchanges.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry entry = (Map.Entry) i.next();
            dispatcher.addKeyExchange((String) entry.getKey(), ((ComponentSettings) entry.getValue()).getValue());
        }
        for (Iterator i = ciphers.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry entry = (Map.Entry) i.next();
            dispatcher.addCipher((String) entry.getKey(), ((ServiceSettings) entry.getValue()).getValue());
        }
        for (Iterator i = macs.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry entry = (Map.Entry) i.next();
            dispatcher.addMac((String) entry.getKey(), ((ServiceTarget) entry.getValue()).getTarget());
        }
        for (Iterator i = compressions.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry entry = (Map.Entry) i.next();
            dispatcher.addCompression((String) entry.getKey(), ((CompressionEntry) entry.getValue()).getCompression());
        }
        // The names offered come from the domain's SFTP configuration, apart from the algorithm
        // tables filled above.
        dispatcher.setKeyExchangeNames(configuration.getSupportedKexes());
        dispatcher.setCipherNames(configuration.getSupportedCiphers());
        dispatcher.setMacNames(configuration.getSupportedMacs());
        dispatcher.setCompressionNames(configuration.getSupportedCompressions());
        // the host key: the key pair of the descriptor's alias in the keystore, signed with by the session
        dispatcher.addHostKey(HOST_KEY_NAME, (NameHandler) session -> new KeyPairHolder(
                new KeyPairEvent(domain, descriptor.getKeyAlias()).dispatch().getKeyPair()).bindKeyPair(session));
        dispatcher.bind(DispatchEvent.class, new RsaSignatureHandler(""));
        dispatcher.bind(DispatchEvent.class, new SignatureKeyCodec(""));
        // the user authentication service, made when a session asks for it; it hands the authenticated
        // session to the connection service (channels and requests)
        dispatcher.register(USER_AUTH_NAME, session -> {
            // A new authentication for each session, so connections share no login state.
            AbstractHandlerRegistry authentication = createAuthentication();
            // The connection service is registered before the session is attached, so it is in
            // place when authentication hands the session on.
            authentication.register(CONNECTION_NAME, new EventRouter());
            authentication.attach(session);
        });

        // The timeout, banner and software version are read from the configuration on each call.
        RequestProtocolHandler handler = new RequestProtocolHandler(configuration.getConnectionTimeout(),
                configuration.getStartupBanner(), new VersionInfo(configuration.getSoftwareVersion()));
        // once the identification lines are exchanged, the session is the dispatcher's
        handler.bind(MessageEvent2.class, (MessageEventHandler2) event -> {
            // The message is marked handled only when the dispatcher took the session; otherwise
            // it stays unhandled.
            SessionRequest request = new SessionRequest(event.getConnection());
            dispatcher.processRequest(request);
            if (request.isHandled())
                event.setHandled();
        });
        serviceContext.bind(DispatchEvent.class, handler);
        // the identification lines received and sent, as the domain's command received / reply sent events
        serviceContext.bind(DispatchEvent.class, new ExtendedCommandHandler(domain));
        // The domain's FTP handlers for logins, permissions and transfers serve these SFTP
        // sessions as well.
        FtpServiceManager.bindDomainHandlers(serviceContext, domain);
        return handler;
    }

    /** The user authentication of the descriptor's type: password, public key, or both. */
    private AbstractHandlerRegistry createAuthentication() {
        // Any other type, null included, gets AuthEventHandler, the password case.
        String type = descriptor.getAuthenticationType();
        String banner = configuration.getAuthBanner();
        if (SftpServiceDescriptor.PWD_AND_PK_AUTH.equals(type))
            return new KeyExchangeHandler(banner);
        if (SftpServiceDescriptor.PK_AUTH.equals(type))
            return new HandshakeHandler(banner);
        return new AuthEventHandler(banner);
    }

    /**
     * These callbacks write into the descriptor, so getDescriptor afterwards shows what the
     * running service reported.
     */
    public void onMessage(String host) {
        descriptor.setHost(host);
    }

    public void onProgress(int port) {
        descriptor.setPort(port);
    }

    public void onError(String authenticationType) {
        descriptor.setAuthenticationType(authenticationType);
    }

    public void onComplete(RequestProtocolHandler handler) {
    }
}
