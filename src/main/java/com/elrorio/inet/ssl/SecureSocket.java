package com.elrorio.inet.ssl;

import com.elrorio.inet.proxy.ProxiedSocket;
import com.elrorio.inet.proxy.ProxyException;

import javax.net.ssl.SSLContext;

/**
 * A {@link ProxiedSocket} that speaks TLS from its first byte (implicit TLS): it connects
 * (through the proxy when one is set) and runs the handshake at once.
 */
public class SecureSocket extends ProxiedSocket {

    private final SSLContext sslContext;
    private String authUser;
    private String authPassword;
    private String authRealm;
    private String tlsUser;
    private String tlsPassword;
    private String tlsRealm;

    /**
     * @param connectTimeout milliseconds to wait for the connection
     * @param sslContext the keys and trusted certificates; the platform's default when null
     */
    public SecureSocket(String host, int port, int connectTimeout, SSLContext sslContext) {
        // The host kept here is the one the user gave, even when the connection goes through a
        // proxy.
        super(host, port);
        // This applies to the plain connect that runs before the handshake.
        setConnectTimeout(connectTimeout);
        this.sslContext = sslContext;
    }

    /**
     * The user, password and realm of the session based authentication.
     */
    public void setAuthCredentials(String user, String password, String realm) {
        authUser = user;
        authPassword = password;
        authRealm = realm;
    }

    /**
     * The user, password and realm of the client authentication of the TLS session.
     */
    public void setTlsCredentials(String user, String password, String realm) {
        tlsUser = user;
        tlsPassword = password;
        tlsRealm = realm;
    }

    @Override
    public void connect() throws ProxyException {
        // The plain connection, through the proxy when one is set, must be up before the handshake
        // can run over it.
        super.connect();
        // The user's host, not the proxy's, is the name checked against the server's certificate
        // under the default trust.
        TlsNegotiator negotiator = new TlsNegotiator(getSocket(), host, sslContext);
        negotiator.setAuthCredentials(authUser, authPassword, authRealm);
        negotiator.setTlsCredentials(tlsUser, tlsPassword, tlsRealm);
        try {
            // From here on, reads and writes go through TLS, with the plain socket still under it.
            setSocket(negotiator.negotiate());
        } catch (java.io.IOException e) {
            // A failed handshake is reported as a connect failure, so callers handle one exception
            // type.
            throw new ProxyException(e.getMessage(), e);
        }
    }
}
