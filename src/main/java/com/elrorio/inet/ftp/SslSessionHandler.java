/*
 * Runs FTP sessions over SSL, in implicit mode here, and also serves as the base for explicit
 * mode. The connection event checks that the host is allowed, wraps the control socket with a
 * server-side handshake and sends the welcome over TLS. Command handlers drop back to plain text,
 * record the buffer size, turn data-channel encryption on or off and choose the handshake side,
 * all by setting session options. createDataSession reads those options when it opens each data
 * connection and wraps that connection with createSslConnection. Every handshake gets a fresh
 * socket factory whose trusted certificates come from CertificateKeyEvent, and only the configured
 * suites that the socket supports are enabled.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.CancellableTask;
import com.elrorio.inet.CertificateKeyEvent;
import com.elrorio.inet.ChainableEvent;
import com.elrorio.inet.DataConnectionBuilder;
import com.elrorio.inet.DataConnectionInfo;
import com.elrorio.inet.DataConnectionRequest;
import com.elrorio.inet.FileEvent;
import com.elrorio.inet.FlagMessageCodec;
import com.elrorio.inet.HostBlockedException;
import com.elrorio.inet.HostRejectedException;
import com.elrorio.inet.IntValueCodec;
import com.elrorio.inet.IntValueHandler;
import com.elrorio.inet.IntValueEvent;
import com.elrorio.inet.ManagerEventReceiver;
import com.elrorio.inet.NoArgsEvent;
import com.elrorio.inet.NoArgsEventHandler;
import com.elrorio.inet.PathHandler;
import com.elrorio.inet.ReplyEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.StringEvent;
import com.elrorio.inet.StringEventHandler;
import com.elrorio.inet.StringEventCodec;
import com.elrorio.inet.StringMessageCodec;
import com.elrorio.inet.protocol.Codec2;
import com.elrorio.inet.protocol.Transfer;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.SSLSocketConnection;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.util.net.SSLContextTools;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.ArrayIterator;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class SslSessionHandler extends FtpCommandHandler implements ManagerEventReceiver, NoArgsEventHandler, IntValueHandler, PathHandler, StringEventHandler {

    /**
     * pbszOption holds the value accepted in handle(IntValueEvent). protectionOption, when set,
     * makes active data connections do the client side of the handshake.
     */
    protected static final String pbszOption;
    protected static final String protectionOption;
    /**
     * These four codecs are registered for every session in registerCommands.
     */
    protected static final Codec2[] featureHandlers;

    /**
     * These are copied from the configuration once and never change. The key and the chain are
     * asserted non-null, and cipherSuites must have at least one entry.
     */
    protected final PrivateKey privateKey;
    protected final Certificate[] certificateChain;
    protected final boolean shutdownSsl;
    protected final boolean shutdownOnClose;
    protected final boolean needClientAuth;
    protected final boolean requireClientAuth;
    protected final boolean implicitSsl;
    protected final List<String> cipherSuites;

    /**
     * Index 2 is the session option key that marks data connections for SSL, and index 1 is the
     * key under which the current data task is stored. Index 9 is the first argument to
     * SSLContextTools.create, and the rest are log or reply texts.
     */
    private static final String[] messages;

    static {
        String[] strings = new String[13];
        pbszOption = decode(prepare(""));
        protectionOption = decode(prepare(""));
        strings[0] = decode(prepare(""));
        strings[1] = decode(prepare(""));
        strings[2] = decode(prepare(""));
        strings[3] = decode(prepare(""));
        strings[4] = decode(prepare(""));
        strings[5] = decode(prepare(""));
        strings[6] = decode(prepare(""));
        strings[7] = decode(prepare(""));
        strings[8] = decode(prepare(""));
        strings[9] = decode(prepare(""));
        strings[10] = decode(prepare(""));
        strings[11] = decode(prepare(""));
        strings[12] = decode(prepare(""));
        messages = strings;
        featureHandlers = new Codec2[] {
            new FlagMessageCodec(),
            new IntValueCodec(),
            new StringMessageCodec(),
            new StringEventCodec()
        };
    }

    /**
     * If the configuration has an empty cipher suite array, the list size is 0, which is below 1,
     * so the last assertion fails with messages[0].
     */
    public SslSessionHandler(SslConfig config) {
        super(config);
        this.privateKey = config.getPrivateKey();
        Assert.notNull(this.privateKey);
        this.certificateChain = config.getCertificateChain();
        Assert.notNull(this.certificateChain);
        this.shutdownSsl = config.isShutdownSsl();
        this.shutdownOnClose = config.isShutdownOnClose();
        this.needClientAuth = config.isNeedClientAuth();
        this.requireClientAuth = config.isRequireClientAuth();
        this.implicitSsl = config.isImplicitSsl();
        this.cipherSuites = CollectionTools.list(config.getCipherSuites());
        Assert.greaterOrEqual(this.cipherSuites.size(), 1L, messages[0]);
    }

    /**
     * Runs the permission check before any handshake, so a rejected host gets its 421 over the
     * still-plain socket. The timeout is set after setConnection, so it applies to the SSL
     * wrapper, and the welcome is only sent once the handshake has succeeded.
     */
    @Override
    public void onChainableEvent(ChainableEvent event) {
        Session session = event.getSession();
        try {
            checkPermission(session);
            session.setConnection(createSslConnection(session, session.getConnection(), false, needClientAuth, false));
            session.getConnection().setTimeout((int) timeout);
            // Marks data connections for SSL only in implicit mode; in any other mode it is given
            // null.
            session.setOption(messages[2], implicitSsl ? Boolean.TRUE : null);
            sendWelcome(session);
        } catch (HostRejectedException e) {
            sendMessage(session, 421, getMessage((EventContext) session, messages[10]));
            session.disconnect();
            return;
        } catch (HostBlockedException e) {
            sendMessage(session, 421, getMessage((EventContext) session, messages[11]));
            session.disconnect();
            return;
        } catch (Throwable e) {
            logger.log(Level.INFO, messages[12], e);
            sendMessage(session, 421);
            session.disconnect();
            return;
        } finally {
            event.setHandled();
        }
    }

    /**
     * Drops the control connection from SSL back to plain. The 200 reply goes out while the
     * session is still on the SSL connection, and only then is the underlying socket put back.
     * shutdownSsl decides whether closing the wrapper performs an SSL shutdown. A connection that
     * isn't SSL gets a 534.
     */
    public void handleNoArgs(NoArgsEvent event) {
        Session session = event.getSession();
        Connection connection = session.getConnection();
        if (connection instanceof SSLSocketConnection) {
            sendMessage(session, 200);
            SSLSocketConnection sslConnection = (SSLSocketConnection) connection;
            sslConnection.setShutdownSSL(shutdownSsl);
            session.setConnection(sslConnection.toSocketConnection());
            sslConnection.close();
        } else {
            sendMessage(session, 534);
        }
        event.setHandled();
    }

    /**
     * Only a size of 0 is stored, as a Long under pbszOption, with a plain 200. Any other size,
     * such as 1024, is not stored, and the 200 reply carries messages[7] instead.
     */
    public void handle(IntValueEvent event) {
        Session session = event.getSession();
        int size = event.getValue();
        if (0 == size) {
            session.setOption(pbszOption, new Long(size));
            sendMessage(session, 200);
        } else {
            sendMessage(session, 200, messages[7]);
        }
        event.setHandled();
    }

    /**
     * The first matching branch marks data connections for SSL. The second removes that mark,
     * except in implicit mode, where it answers 534 and leaves the mark in place.
     */
    public void onFileEvent(FileEvent event) {
        Session session = event.getSession();
        String protection = event.getValue();
        if ("".equalsIgnoreCase(protection)) {
            session.setOption(messages[2], Boolean.TRUE);
            sendMessage(session, 200);
        } else if ("".equalsIgnoreCase(protection)) {
            if (!implicitSsl) {
                session.removeOption(messages[2]);
                sendMessage(session, 200);
            } else {
                sendMessage(session, 534);
            }
        } else {
            // Any other protection value gets a 536, and the session options stay as they were.
            sendMessage(session, 536);
        }
        event.setHandled();
    }

    /**
     * messages[6] sets protectionOption and messages[3] clears it. Any other value only reports
     * the current state, and every path replies 200.
     */
    public void onOption(StringEvent event) {
        Session session = event.getSession();
        String value = event.getValue();
        if (messages[6].equalsIgnoreCase(value)) {
            session.setOption(protectionOption, Boolean.TRUE);
            sendMessage(session, 200, messages[4]);
        } else if (messages[3].equalsIgnoreCase(value)) {
            session.removeOption(protectionOption);
            sendMessage(session, 200, messages[5]);
        } else {
            sendMessage(session, 200, (session.getOption(protectionOption) != null ? messages[4] : messages[5]));
        }
        event.setHandled();
    }

    @Override
    protected void registerCommands(Session session) {
        super.registerCommands(session);
        // Adds the four codecs after the superclass registrations.
        registerCodecs(session, featureHandlers);
    }

    @Override
    protected void bindHandlers(Session session) {
        // The four events bound below all go to this same instance.
        super.bindHandlers(session);
        session.bind(NoArgsEvent.class, this);
        session.bind(IntValueEvent.class, this);
        session.bind(FileEvent.class, this);
        session.bind(StringEvent.class, this);
    }

    /**
     * The cast fails for anything that isn't a SocketConnection. Mode, client auth, cipher suites
     * and the shutdown flag are all set before startHandshake because they control the handshake.
     * The handshake runs synchronously, so a failure reaches the caller as an exception.
     */
    protected Connection createSslConnection(Session session, Connection connection, boolean useClientMode, boolean needClientAuth, boolean shutdown) throws IOException, HandleException {
        SSLSocketConnection sslConnection = new SSLSocketConnection((SocketConnection) connection, createSocketFactory(session));
        sslConnection.setOwner(true);
        sslConnection.getSocket().setUseClientMode(useClientMode);
        sslConnection.getSocket().setNeedClientAuth(needClientAuth);
        configureCipherSuites(sslConnection.getSocket());
        sslConnection.setShutdownSSL(shutdown);
        sslConnection.getSocket().startHandshake();
        return sslConnection;
    }

    /**
     * Enables only those configured suites that the socket also supports, matched without regard
     * to case. If the two lists share no entries, no suite is enabled and no handshake can agree
     * on one.
     */
    protected void configureCipherSuites(SSLSocket socket) {
        Collection<String> intersection = Algorithms.intersection(
            ArrayIterator.iterator(socket.getSupportedCipherSuites()),
            cipherSuites,
            new CipherSuiteMatcher(this));
        socket.setEnabledCipherSuites(intersection.toArray(new String[intersection.size()]));
    }

    /**
     * The 150 reply is sent before the connection is opened, and in passive mode it includes the
     * port. The host check comes before any handshake. The SSL side is the client only when
     * protectionOption is set and the request is active. This path uses requireClientAuth and
     * shutdownOnClose instead of the control-connection settings.
     */
    @Override
    protected CancellableTask createDataSession(DataConnectionRequest request) {
        Session session = (Session) request.getContext();
        Connection dataConnection = null;
        try {
            DataConnectionInfo info = new DataConnectionBuilder(session).dispatch().getResult();
            if (info.isPassive()) {
                sendMessage(session, 150, Integer.toString(info.getPort()));
            } else {
                sendMessage(session, 150);
            }
            dataConnection = info.openConnection();
            checkConnectionHost(session, dataConnection, info.isPassive());
            if (session.getOption(messages[2]) != null) {
                dataConnection = createSslConnection(
                    session,
                    dataConnection,
                    ((session.getOption(protectionOption) != null) && !request.isPassive()),
                    requireClientAuth,
                    shutdownOnClose);
            }
            Transfer transfer = new ReplyEvent(session).dispatch().getResult();
            CancellableTask result = new CancellableTask(session, dataConnection, transfer);
            // The task is stored on the session so it can be found while the transfer is running.
            session.setOption(messages[1], result);
            return result;
        } catch (Throwable t) {
            // Closes a data connection that was already opened, sends 425 and returns null, so
            // callers have to handle a null task.
            if (dataConnection != null) {
                dataConnection.close();
            }
            sendMessage(session, 425);
            return null;
        }
    }

    /**
     * Sets owner to true and turns SSL shutdown off before the superclass closes the session,
     * whatever handleNoArgs or createSslConnection set earlier.
     */
    @Override
    protected void closeSession(Session session) {
        Connection connection = session.getConnection();
        if (connection instanceof SSLSocketConnection) {
            ((SSLSocketConnection) connection).setOwner(true);
            ((SSLSocketConnection) connection).setShutdownSSL(false);
        }
        super.closeSession(session);
    }

    /**
     * The trusted certificates are gathered from the session's CertificateKeyEvent handlers on
     * every call, so each handshake uses the current set. Any failure to build the factory becomes
     * a RuntimeException carrying messages[8].
     */
    protected SSLSocketFactory createSocketFactory(Session session) throws HandleException {
        Certificate[] trusted = new CertificateKeyEvent(session).iterate().listCertificates();
        try {
            return SSLContextTools.create(messages[9], privateKey, this.certificateChain, trusted, "").getSocketFactory();
        } catch (Throwable e) {
            throw new RuntimeException(messages[8]);
        }
    }

    /**
     * Only a one-character string is changed here, by an extra XOR with 47.
     */
    private static final char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 47;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string literal with a repeating five-value key
    private static final String decode(char[] chars) {
        // The key depends on i % 5; for example, index 6 gives 6 % 5 = 1, so key 55. The array is
        // changed in place and the result is interned.
        for (int i = 0, length = chars.length; length > i; i++) {
            char key = 0;
            switch (i % 5) {
            case 0:
                key = 59;
                break;
            case 1:
                key = 55;
                break;
            case 2:
                key = 43;
                break;
            case 3:
                key = 84;
                break;
            default:
                key = 47;
                break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }

}
