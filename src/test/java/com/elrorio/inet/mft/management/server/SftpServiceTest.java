package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.CipherAlgorithm;
import com.elrorio.inet.DefaultHostKey;
import com.elrorio.inet.DhExchangeBase;
import com.elrorio.inet.DiffieHellmanExchange;
import com.elrorio.inet.MacAlgorithm2;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainStartedEvent;
import com.elrorio.inet.mft.common.DomainStoppedEvent;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import org.junit.jupiter.api.Test;

import java.net.ServerSocket;
import java.net.Socket;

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
        SftpServiceManager manager = new SftpServiceManager(context, "sftp", resource -> null);
        manager.addKeyExchange("t-dh", new DiffieHellmanExchange(DhExchangeBase.DEFAULT_PRIME,
                DhExchangeBase.DEFAULT_GENERATOR, "SHA-1"), true);
        manager.addCipher("t-aes", new CipherAlgorithm("AES/CBC/NoPadding", "", 16, 16), true);
        manager.addMac("t-sha1", new MacAlgorithm2("HmacSHA1", "", 20), true);
        manager.addHostKey("t-none", new DefaultHostKey(), true);
        int port;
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

        new DomainStartedEvent(domain).fire();
        try (Socket socket = new Socket("127.0.0.1", port)) {
            socket.setSoTimeout(20000);
            // the server's session runs and ends at its identification line: its charset is hidden
            assertEquals(-1, socket.getInputStream().read());
        } finally {
            new DomainStoppedEvent(domain).fire();
        }
    }
}
