package com.elrorio.inet.imapssl;

import com.elrorio.inet.imap.ImapClient;
import com.elrorio.inet.imap.ImapException;
import com.elrorio.inet.ssl.TlsNegotiator;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * An {@link ImapClient} whose session runs over TLS: from the first byte (implicit TLS), or
 * after the STARTTLS command that follows the server's greeting (explicit TLS).
 */
public class ImapSslClient extends ImapClient {
    /**
     * Implicit TLS.
     */
    public static final int IMPLICIT_TLS = 0;
    /**
     * TLS started by the STARTTLS command.
     */
    public static final int EXPLICIT_TLS = 1;

    private static final String STARTTLS = "STARTTLS";

    private int connectionType = IMPLICIT_TLS;
    /**
     * The plain connection while STARTTLS is still to be sent.
     */
    private transient Socket plain;

    public ImapSslClient(String host, String username, String password) {
        super(host, username, password);
    }

    /**
     * Sets how TLS starts.
     * @param type {@link #IMPLICIT_TLS} or {@link #EXPLICIT_TLS}
     */
    public void setConnectionType(int type) {
        connectionType = type;
    }

    @Override
    protected Socket secureSocket(Socket socket) throws IOException {
        // In explicit mode the plain socket is kept and returned unchanged; TLS starts later, in
        // startTls.
        if (connectionType != IMPLICIT_TLS) {
            plain = socket;
            return socket;
        }
        try {
            return new TlsNegotiator(socket, host, null).negotiate();
        } catch (IOException e) {
            // Closed on a failed handshake so the socket is not left open; the error is then
            // rethrown.
            socket.close();
            throw e;
        }
    }

    @Override
    protected void login() throws ImapException {
        // STARTTLS is sent before logging in, so the credentials go over TLS.
        startTls();
        super.login();
    }

    @Override
    protected void authenticate() throws ImapException {
        startTls();
        super.authenticate();
    }

    /**
     * Sends STARTTLS and moves the session onto TLS, once, in explicit mode.
     */
    private void startTls() throws ImapException {
        if (plain == null)
            return;
        Socket socket = plain;
        // Cleared before sending, so a second login or authenticate does not send STARTTLS again.
        plain = null;
        sendCommand(STARTTLS);
        try {
            Socket secure = new TlsNegotiator(socket, host, null).negotiate();
            // The streams are replaced, so every later command and reply goes over the TLS socket.
            input = new BufferedInputStream(secure.getInputStream());
            output = new BufferedOutputStream(secure.getOutputStream());
        } catch (IOException e) {
            throw new ImapException(e.getMessage(), e);
        }
    }
}
