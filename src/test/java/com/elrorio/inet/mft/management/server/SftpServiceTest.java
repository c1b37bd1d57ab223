package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.CipherAlgorithm;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.DispatchEvent;
import com.elrorio.inet.ItemEvent2;
import com.elrorio.inet.ItemEvent3;
import com.elrorio.inet.Session;
import com.elrorio.inet.VersionInfo;
import com.elrorio.inet.NoCompression;
import java.math.BigInteger;
import com.elrorio.inet.DiffieHellmanExchange;
import com.elrorio.inet.MacAlgorithm2;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainStartedEvent;
import com.elrorio.inet.mft.common.DomainStoppedEvent;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.SftpConfiguration;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.inet.mft.transport.events.CommandReceivedEvent;
import com.elrorio.inet.mft.transport.events.ReplySentEvent;
import com.elrorio.inet.util.connection.ConsoleConnection;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import org.junit.jupiter.api.Test;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/**
 * A domain's SFTP service, made by the manager with the test's own algorithm names (its session
 * handler takes the manager's enabled ones), tells its descriptor and accepts a connection on
 * localhost. The session goes no further (see the README): the server cannot write its
 * identification line, whose charset is a hidden string.
 */
class SftpServiceTest {

    @Test
    void serviceTellsItsDescriptorAndEndsASessionAtItsIdentificationLine() throws Exception {
        EventContext context = new CommonEventContext();
        Domain domain = new Domain(context, "d", "domain");
        // The resource lookup finds nothing for any name.
        SftpServiceManager manager = new SftpServiceManager(context, "sftp", resource -> null);
        // Each algorithm is registered under a test name and enabled by the last argument, so the
        // session handler takes it. Prime 23 with generator 5 is a toy group, and no exchange is
        // ever computed here.
        manager.addKeyExchange("t-dh", new DiffieHellmanExchange(BigInteger.valueOf(23),
                BigInteger.valueOf(5), "SHA-1"), true);
        manager.addCipher("t-aes", new CipherAlgorithm("AES/CBC/NoPadding", "", 16, 16), true);
        manager.addMac("t-sha1", new MacAlgorithm2("HmacSHA1", "", 20), true);
        manager.addCompression("t-none", new NoCompression(), true);
        int port;
        // Binding port 0 finds a free port, which is closed again for the service to bind. Another
        // process could take it in between.
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        SftpServiceDescriptor descriptor = new SftpServiceDescriptor("127.0.0.1", port,
                SftpServiceDescriptor.PASSWORD_AUTH, "host");
        ServiceRequestEvent3 request = new ServiceRequestEvent3(context, domain, descriptor,
                new Configuration[0], false).execute();
        assertNotNull(request.getService());
        // read back, the running service tells its descriptor
        SftpServiceDescriptor running = (SftpServiceDescriptor) new ServiceRequestEvent2(context, domain,
                request.getService()).dispatch().getDescriptor();
        assertEquals(port, running.getPort());
        assertEquals("127.0.0.1", running.getHost());

        // Starting the domain lets the service accept connections. Stopping it in finally releases
        // the port even when an assertion fails.
        new DomainStartedEvent(domain).fire();
        try (Socket socket = new Socket("127.0.0.1", port)) {
            // A read that never ends fails after 20 seconds instead of hanging.
            socket.setSoTimeout(20000);
            // the server's session runs and ends at its identification line: its charset is hidden
            assertEquals(-1, socket.getInputStream().read());
        } finally {
            new DomainStoppedEvent(domain).fire();
        }
    }

    /**
     * The identification lines that the session's RequestProtocolHandler receives and sends (handed in
     * here: it stops before them, at its hidden charset) reach the domain as command received / reply sent.
     */
    @Test
    void identificationLinesReachTheDomainAsCommandReceivedAndReplySent() {
        Domain domain = new Domain(new CommonEventContext(), "d", "domain");
        // One name per algorithm kind (k, c, m, z), each matching a key of the maps below, so
        // every named algorithm is found.
        SftpConfiguration configuration = new SftpConfiguration("", "2.0", "", new String[] {"k"}, new String[] {"c"},
                new String[] {"m"}, new String[] {"z"}, 1000L, null, null);
        // A service context under the domain. Events fired for the session reach the domain's
        // bindings.
        EventContext service = new CommonEventContext(domain);
        SftpServiceHandler.create(domain, configuration, new SftpServiceDescriptor("127.0.0.1", 22,
                SftpServiceDescriptor.PASSWORD_AUTH, "host"),
                Map.of("c", new ServiceSettings(new CipherAlgorithm("AES/CBC/NoPadding", "", 16, 16), true)),
                Map.of("m", new ServiceTarget(new MacAlgorithm2("HmacSHA1", "", 20), true)),
                Map.of("k", new ComponentSettings(new DiffieHellmanExchange(BigInteger.valueOf(23),
                        BigInteger.valueOf(5), "SHA-1"), true)),
                Map.of("z", new CompressionEntry(new NoCompression(), true))).resolveHandler(service);
        // Raw list, because commands and replies go into the same list.
        List lines = new ArrayList();
        domain.bind(CommandReceivedEvent.class, (CommandReceivedEvent.Handler) e -> lines.add(e.getCommand()));
        domain.bind(ReplySentEvent.class, (ReplySentEvent.Handler) e -> lines.add(e.getReply()));
        // A console connection is enough, since the test dispatches the lines itself.
        Session session = new ConnectionContext(service, new ConsoleConnection(), false);
        // Dispatched before the version events, so the service knows the session when they arrive.
        new DispatchEvent(service, session).dispatch();

        new ItemEvent2(session, new VersionInfo("SSH-2.0-client")).dispatch();
        new ItemEvent3(session, new VersionInfo("SSH-2.0-server")).dispatch();
        // The received line comes first, then the sent one, in dispatch order.
        assertEquals(List.of("SSH-2.0-client", "SSH-2.0-server"), lines);
    }
}
