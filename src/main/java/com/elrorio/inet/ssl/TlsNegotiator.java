package com.elrorio.inet.ssl;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.net.Socket;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

/**
 * Turns an open plain connection into a TLS one (the client's side of STARTTLS and kin): the
 * handshake runs over the plain socket, and what follows goes through the TLS socket it gives.
 */
public class TlsNegotiator {

    private final Socket plain;
    private final String serverName;
    private final SSLContext sslContext;
    private String authUser;
    private String authPassword;
    private String authRealm;
    private String tlsUser;
    private String tlsPassword;
    private String tlsRealm;

    /**
     * @param sslContext the keys and trusted certificates; the platform's default when null
     */
    public TlsNegotiator(Socket plain, SSLContext sslContext) {
        // With no server name, the certificate's name is never checked.
        this(plain, null, sslContext);
    }

    /**
     * @param serverName the server's host as the user gave it (the plain socket may go to a proxy):
     *        with the platform's default trust, the server's certificate must be for this name
     * @param sslContext the keys and trusted certificates; the platform's default when null
     */
    public TlsNegotiator(Socket plain, String serverName, SSLContext sslContext) {
        // Only the plain socket is required; the server name and the context may both be null.
        Assert.notNull(plain);
        this.plain = plain;
        this.serverName = serverName;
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

    /**
     * Runs the handshake as the client.
     * @return the TLS socket over the plain one (closing it closes the plain one)
     */
    public SSLSocket negotiate() throws IOException {
        SSLContext context = sslContext;
        if (context == null) {
            try {
                context = SSLContext.getDefault();
            } catch (NoSuchAlgorithmException e) {
                throw new IOException(e.getMessage(), e);
            }
        }
        // The name is checked only with the platform's default context, a given name, and a name
        // that is not an IP address.
        boolean checkName = sslContext == null && serverName != null && !isAddress(serverName);
        // This host goes into the handshake; getHostName may do a reverse lookup of the peer's
        // address, which can take time.
        String host = checkName ? serverName : plain.getInetAddress().getHostName();
        // The last argument is true, so closing the TLS socket closes the plain one too.
        SSLSocket secure = (SSLSocket) context.getSocketFactory().createSocket(plain, host, plain.getPort(), true);
        secure.setUseClientMode(true);
        if (checkName) {
            // Set before the handshake starts, or it would not apply to this handshake.
            checkHostName(secure);
        }
        // Reads through TLS wait as long as reads of the plain socket did.
        secure.setSoTimeout(plain.getSoTimeout());
        // The handshake runs now, so a refused certificate fails here and not on the first read or
        // write.
        secure.startHandshake();
        return secure;
    }

    /**
     * Has the handshake refuse a server certificate that is not for the socket's host name.
     */
    public static void checkHostName(SSLSocket secure) {
        SSLParameters params = secure.getSSLParameters();
        params.setEndpointIdentificationAlgorithm("HTTPS");
        secure.setSSLParameters(params);
    }

    /**
     * @return whether the host is an IP address, with no name to check
     */
    public static boolean isAddress(String host) {
        return host.indexOf(':') >= 0 || host.matches("[0-9.]+");
    }
}
