package com.elrorio.inet.popssl;

import com.elrorio.inet.pop3.Pop3Client;
import com.elrorio.inet.pop3.Pop3Exception;
import com.elrorio.inet.ssl.TlsNegotiator;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

/**
 * A {@link Pop3Client} whose session runs over TLS: from the first byte (implicit TLS), or
 * after the STLS command that follows the server's greeting (explicit TLS).
 */
public class PopSslClient extends Pop3Client {
    /**
     * Implicit TLS.
     */
    public static final int IMPLICIT_TLS = 0;
    /**
     * TLS started by the STLS command.
     */
    public static final int EXPLICIT_TLS = 1;

    private static final String STLS = "STLS";

    /**
     * Implicit by default. Set this before connecting, because secureSocket reads it when the
     * socket is secured.
     */
    private int connectionType = IMPLICIT_TLS;
    /**
     * The plain connection while STLS is still to be sent.
     */
    private transient Socket plain;

    public PopSslClient(String host, String user, String password) {
        super(host, user, password);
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
        // In explicit mode the plain socket is kept and used as is. TLS starts only when STLS is
        // sent at login.
        if (connectionType != IMPLICIT_TLS) {
            plain = socket;
            return socket;
        }
        try {
            return new TlsNegotiator(socket, host, null).negotiate();
        } catch (IOException e) {
            // Closes the socket when the handshake fails, and the error still propagates.
            socket.close();
            throw e;
        }
    }

    @Override
    protected void loginUserPass(String response) throws Pop3Exception {
        // STLS goes out before any credentials, so USER/PASS and APOP travel over TLS.
        startTls();
        super.loginUserPass(response);
    }

    @Override
    protected void authenticateApop(String response) throws Pop3Exception {
        startTls();
        super.authenticateApop(response);
    }

    /**
     * Sends STLS and moves the session onto TLS, once, in explicit mode.
     */
    private void startTls() throws Pop3Exception {
        // Null in implicit mode or once TLS has started, which makes repeated calls do nothing.
        if (plain == null)
            return;
        Socket socket = plain;
        // Cleared before anything is sent, so a failure can't start TLS a second time.
        plain = null;
        sendCommand(STLS);
        try {
            Socket secure = new TlsNegotiator(socket, host, null).negotiate();
            // Replaces both streams, so later commands and replies use the TLS socket.
            input = new BufferedInputStream(secure.getInputStream());
            writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(secure.getOutputStream())), true);
        } catch (IOException e) {
            throw new Pop3Exception(e.getMessage(), e);
        }
    }
}
