/*
 * Tests run the FTP and FTPS clients over the loopback against two kinds of server. One is a
 * pyftpdlib process that startServer launches before each test and stopServer ends after it. The
 * other is a ServerSocket task inside the test that writes canned replies. Because startServer
 * runs before every test, the tests with their own server are skipped as well when Python or
 * pyftpdlib is missing. Every test bounds its reads with a timeout so that a missing reply ends
 * the test instead of hanging it.
 */
package com.elrorio.inet.ftp2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import com.elrorio.inet.r.FtpConnection;
import com.elrorio.inet.r.FtpsClient;
import com.elrorio.inet.r.SessionValidator;
import com.elrorio.inet.ssl.TlsNegotiatorTest;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Logger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The FTP client against a local FTP server (Debian's pyftpdlib, started for the run).
 * The client's command words, its line separator and its reply-code prefixes are hidden
 * strings: it connects and reads the server's greeting, and stops there, every reply counting
 * as an error reply.
 */
class FtpClientServerTest {

    private static final String PYTHON = "/usr/bin/python3";

    @TempDir
    Path root;

    private Process server;
    private int port;

    @BeforeEach
    void startServer() throws Exception {
        // assumeTrue aborts the test as skipped, not failed, when the interpreter is not
        // executable or "import pyftpdlib" exits non-zero.
        assumeTrue(new File(PYTHON).canExecute()
            && new ProcessBuilder(PYTHON, "-c", "import pyftpdlib").start().waitFor() == 0,
            "the Debian package python3-pyftpdlib is not installed");
        // Binding port 0 lets the system pick a free port. The socket is closed here so that
        // pyftpdlib can bind that port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // The server runs on the loopback, serves the temporary directory, and writes its combined
        // output to server.log inside that directory.
        server = new ProcessBuilder(PYTHON, "-m", "pyftpdlib", "-i", "127.0.0.1", "-p", Integer.toString(port), "-d", root.toString())
            .redirectErrorStream(true).redirectOutput(root.resolve("server.log").toFile()).start();
        // Polls with a connect every 100 ms for up to 10 s. Once the deadline has passed, it
        // rethrows the last connection failure.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            try (Socket probe = new Socket("127.0.0.1", port)) {
                break;
            } catch (Exception notYet) {
                if (System.currentTimeMillis() > end) {
                    throw notYet;
                }
                Thread.sleep(100);
            }
        }
    }

    @AfterEach
    void stopServer() {
        // server stays null when the assumption skipped the test before the process started.
        if (server != null) {
            server.destroy();
        }
    }

    @Test
    void clientConnectsAndReadsTheGreeting() throws Exception {
        SocketFtpConnection control = new SocketFtpConnection();
        // Bounds each read on the control connection so that the test cannot wait forever for a
        // reply.
        control.setReadTimeout(3000);
        FtpClient client = new FtpClient(control, new SocketFtpConnection());
        client.setHost("127.0.0.1");
        client.setPort(port);
        client.setUser("anonymous", "guest@example.org", null);
        List<EventObject> events = new ArrayList<EventObject>();
        client.addListener(events::add);

        // login reads the greeting and then throws FtpException; the assertions below read the
        // reply state it left behind.
        FtpException stop = assertThrows(FtpException.class, () -> client.login(false));

        assertTrue(stop.getMessage().startsWith("220"), stop.getMessage());
        assertTrue(client.getResponse().startsWith("220"));
        assertEquals(220, client.getReplyCode());
        // Listeners first receive the connected event, carrying the host, and then the response
        // event for the greeting.
        assertTrue(events.get(0) instanceof FtpConnectedEvent);
        assertEquals("127.0.0.1", ((FtpConnectedEvent) events.get(0)).getHost());
        assertTrue(events.get(1) instanceof FtpResponseEvent);
        // The failed login leaves the control connection open, and only disconnect closes it.
        assertTrue(control.isConnected());

        client.disconnect();
        assertFalse(control.isConnected());
    }

    /**
     * The FTPS client reads the greeting on the plain connection and stops at its first command
     * (AUTH), which its hidden line end leaves unended.
     */
    @Test
    void ftpsClientReadsTheGreetingBeforeAuth() throws Exception {
        FtpsClient client = new FtpsClient("127.0.0.1", "anonymous", "guest@example.org", port);
        client.setTimeout(2000);
        List<FtpEvent> events = new ArrayList<FtpEvent>();
        client.addListener(new VisitorAdapter() {
            @Override
            public void visit(TransferEvent event) {
                events.add(event);
            }

            @Override
            public void visit(DirectoryEvent event) {
                events.add(event);
            }
        });

        // connect gets the greeting and then throws at its first command.
        assertThrows(FtpException.class, client::connect);

        assertTrue(((TransferEvent) events.get(0)).getText().startsWith("220"));
        // A DirectoryEvent after the greeting shows that the AUTH command was written before the
        // failure.
        assertTrue(events.get(1) instanceof DirectoryEvent, "the AUTH command was written");
        client.disconnect();
    }

    /**
     * An implicitly secured connection given a session validator and a cipher suite list: the
     * handshake that the validator checks runs with the listed suite.
     */
    @Test
    void implicitTlsWithASessionValidatorTakesTheListedCipherSuite(@TempDir Path keys) throws Exception {
        // TlsNegotiatorTest builds a self-signed context for "localhost", used here by both the
        // listener and the client.
        SSLContext context = TlsNegotiatorTest.selfSigned(keys, "localhost");
        String suite = "TLS_AES_128_GCM_SHA256";
        List<String> validated = new ArrayList<String>();
        FtpsClient session = new FtpsClient("127.0.0.1", "anonymous", "guest@example.org", -1);
        session.setTimeout(2000);
        session.setSessionValidator(new SessionValidator() {
            // Reports validated once validate has been called at least once.
            public boolean isValidated() {
                return !validated.isEmpty();
            }

            public void validate(SSLSession tls) {
                validated.add(tls.getCipherSuite());
            }
        });

        // The listener comes from the same context, so the handshake succeeds with the self-signed
        // key.
        try (ServerSocket listener = context.getServerSocketFactory().createServerSocket(0)) {
            CompletableFuture<Void> server = CompletableFuture.runAsync(() -> {
                try (Socket secure = listener.accept()) {
                    // The server sends one greeting and then closes, so the connection ends after
                    // the handshake.
                    secure.getOutputStream().write("220 ready\r\n".getBytes("US-ASCII"));
                    secure.getOutputStream().flush();
                } catch (Exception ended) {
                    // the client closes the connection
                }
            });
            try {
                // The address and port come from the ConnectionParameters, and the cipher suite
                // list limits the handshake to the one listed suite.
                FtpConnection.connectSecure(session, new ConnectionParameters("127.0.0.1", listener.getLocalPort()),
                    context, new String[] {suite}, new Logger(Logger.Level.OFF, System.out)).disconnect();
            } catch (FtpException greetingNotRead) {
                // the reply's hidden line end
            }
            // Waiting for the server task ensures that the handshake is finished before validated
            // is checked.
            server.get();
        }

        // The validator ran exactly once and saw the listed suite.
        assertEquals(List.of(suite), validated);
    }

    /**
     * Two replies that reach the client together (as 150 and 226 of a short transfer may): the
     * second is read by the next readReply, not lost with the first one's read-ahead.
     */
    @Test
    void aReplyThatArrivesWithThePreviousOneIsRead() throws Exception {
        FtpsClient session = new FtpsClient("127.0.0.1", "anonymous", "guest@example.org", -1);
        session.setTimeout(2000);
        try (ServerSocket listener = new ServerSocket(0)) {
            CompletableFuture<Void> server = CompletableFuture.runAsync(() -> {
                try (Socket control = listener.accept()) {
                    // Both replies go out in one write, so they can reach the client in a single
                    // read.
                    control.getOutputStream().write("220 ready\r\n200 next\r\n".getBytes("US-ASCII"));
                    control.getOutputStream().flush();
                    // The server blocks here until the client closes, so the second reply is not
                    // followed by end of stream.
                    control.getInputStream().read();
                } catch (Exception ended) {
                    // the client closes the connection
                }
            });
            // connect consumes the 220 greeting, which is why the next readReply expects 200.
            FtpConnection connection = FtpConnection.connect(session, new ConnectionParameters("127.0.0.1", listener.getLocalPort()),
                SSLContext.getDefault(), null, new Logger(Logger.Level.OFF, System.out));
            try {
                assertEquals(200, connection.readReply().getCode());
            } finally {
                connection.disconnect();
            }
            server.get();
        }
    }
}
