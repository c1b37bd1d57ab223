/*
 * Adds explicit TLS to an FTP control connection that starts in plain text. The connection event
 * checks that the host is allowed, sets the timeout and sends the welcome without any handshake. A
 * later AUTH event with one of two accepted mechanism names swaps the session's connection for an
 * SSL-wrapped one, using the handshake code inherited from SslSessionHandler. The AUTH codec and
 * the AuthEvent binding are added on top of whatever the superclass registers and binds for each
 * session.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.AuthCommandCodec;
import com.elrorio.inet.AuthEvent;
import com.elrorio.inet.ChainableEvent;
import com.elrorio.inet.HostBlockedException;
import com.elrorio.inet.HostRejectedException;
import com.elrorio.inet.Session;
import com.elrorio.inet.protocol.CommandCodec;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.util.event.EventContext;

import java.util.logging.Level;

public class AuthTlsHandler extends SslSessionHandler implements AuthEvent.Handler {

    /**
     * These option keys and the codec are static, so every handler instance shares them; the
     * static block below builds them once.
     */
    protected static final String authOption;
    protected static final String protocolOption;
    protected static final String sslOption;
    protected static final CommandCodec authHandler;

    /**
     * Indexes 0 and 2 hold the reply texts for rejected and blocked hosts, and index 1 holds the
     * log message for other failures. Indexes 3 and 4 are the two mechanism names that onAuth
     * accepts, compared without regard to case.
     */
    private static final String[] messages;

    static {
        // Each value goes through prepare and then decode, because decode changes the array that
        // prepare returns.
        String[] strings = new String[5];
        sslOption = decode(prepare(""));
        protocolOption = decode(prepare(""));
        authOption = decode(prepare(""));
        strings[0] = decode(prepare(""));
        strings[1] = decode(prepare(""));
        strings[2] = decode(prepare(""));
        strings[3] = decode(prepare(""));
        strings[4] = decode(prepare(""));
        messages = strings;
        // A single codec instance serves every session that registerCommands sets up.
        authHandler = new AuthCommandCodec();
    }

    /**
     * The superclass constructor reads all of the configuration, so its null and cipher-suite
     * checks apply here as well.
     */
    public AuthTlsHandler(SslConfig config) {
        super(config);
    }

    /**
     * Overrides the superclass so the control connection stays plain until AUTH. The permission
     * check runs before the timeout and the welcome, so a rejected or blocked host gets only a 421
     * and is disconnected. The finally block marks the event handled on every path, including the
     * early returns.
     */
    @Override
    public void onChainableEvent(ChainableEvent event) {
        Session session = event.getSession();
        try {
            checkPermission(session);
            session.getConnection().setTimeout((int) timeout);
            sendWelcome(session);
        } catch (HostRejectedException e) {
            sendMessage(session, 421, getMessage((EventContext) session, messages[0]));
            session.disconnect();
            return;
        } catch (HostBlockedException e) {
            sendMessage(session, 421, getMessage((EventContext) session, messages[2]));
            session.disconnect();
            return;
        } catch (Throwable e) {
            // Any other failure is logged at INFO with its stack trace, and the client gets a bare
            // 421 before the disconnect.
            logger.log(Level.INFO, messages[1], e);
            sendMessage(session, 421);
            session.disconnect();
            return;
        } finally {
            event.setHandled();
        }
    }

    /**
     * The upgrade needs a SocketConnection because createSslConnection casts to that type. The
     * account is logged out first, so a login made over the plain connection doesn't carry over to
     * the encrypted one. The 234 reply goes out on the plain connection before the handshake
     * starts.
     */
    public void onAuth(AuthEvent event) {
        Session session = event.getSession();
        String mechanism = event.getValue();
        Connection connection = session.getConnection();
        if ((connection instanceof SocketConnection) && (messages[3].equalsIgnoreCase(mechanism) || messages[4].equalsIgnoreCase(mechanism))) {
            logoutAccount(session);
            sendMessage(session, 234);
            // The option is TRUE only in implicit mode. Otherwise it is given null, and data
            // connections stay plain until the protection command turns them on.
            session.setOption(sslOption, (implicitSsl ? Boolean.TRUE : null));
            try {
                // The server side of the handshake runs with client auth taken from needClientAuth
                // and with SSL shutdown off. If the handshake fails, the session gets a 421 and is
                // closed, and finally still marks the event handled.
                session.setConnection(createSslConnection(session, connection, false, needClientAuth, false));
            } catch (Throwable e) {
                sendMessage(session, 421);
                session.disconnect();
                return;
            } finally {
                event.setHandled();
            }
        } else {
            // An unknown mechanism or a connection that isn't a socket gets a 534, and the session
            // stays open in plain text.
            sendMessage(session, 534);
            event.setHandled();
        }
    }

    @Override
    protected void registerCommands(Session session) {
        super.registerCommands(session);
        // Called after the superclass codecs are registered, so the AUTH codec is added to them
        // rather than replacing them.
        registerCodecs(session, new CommandCodec[] {authHandler});
    }

    @Override
    protected void bindHandlers(Session session) {
        super.bindHandlers(session);
        // AuthEvent is bound in addition to the events the superclass binds.
        session.bind(AuthEvent.class, this);
    }

    /**
     * Turns the string into a char array for decode. Only a one-character string is changed here,
     * by an extra XOR with 116; empty and longer strings pass through as they are.
     */
    private static final char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 116;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string literal with a repeating five-value key
    private static final String decode(char[] chars) {
        // The array is changed in place, and the key depends on i % 5. For example, index 7 gives
        // 7 % 5 = 2, so key 25. The interned result lets equal strings share one instance.
        for (int i = 0, length = chars.length; length > i; i++) {
            char key = 0;
            switch (i % 5) {
            case 0:
                key = 7;
                break;
            case 1:
                key = 120;
                break;
            case 2:
                key = 25;
                break;
            case 3:
                key = 22;
                break;
            default:
                key = 116;
                break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }

}
