/*
 * Tests the listening side of a transfer service in two parts. The first binds a service to a free
 * port and starts the domain, then stops it. It checks the start and stop report events, and that
 * the port first takes connections and later refuses them. The second runs a connection task over
 * a passive connector whose first accept fails. It checks that the task waits about half a second
 * before the retry and then hands over the next connection.
 */
package com.elrorio.inet.mft.transport;

import com.elrorio.inet.RequestProtocolHandler;
import com.elrorio.inet.VersionInfo;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainStartedEvent;
import com.elrorio.inet.mft.common.DomainStoppedEvent;
import com.elrorio.inet.mft.transport.events.ServiceStartEvent;
import com.elrorio.inet.mft.transport.events.ServiceStopEvent;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.ConnectionTask;
import com.elrorio.inet.util.connection.PassiveSocketConnector;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class PortRangeSocketServiceTest
{
    /** Whether connections to the port are refused within the time (a listener's close may end after its pending accept). */
    private static boolean refusedWithin(int port, long millis) throws InterruptedException
    {
        // The do-while makes at least one attempt even when millis is zero.
        long end = System.currentTimeMillis() + millis;
        do
        {
            try (Socket late = new Socket())
            {
                // A connect that succeeds means the port still listens; the socket is closed at
                // once and the loop tries again after 50 ms.
                late.connect(new InetSocketAddress("127.0.0.1", port));
            }
            catch (IOException refused)
            {
                // Any IOException from connect counts as refused, a timeout included.
                return true;
            }
            Thread.sleep(50L);
        }
        while (System.currentTimeMillis() < end);
        // The port was still taking connections when the deadline passed.
        return false;
    }

    @Test
    void domainStartOpensTheServicePortAndDomainStopClosesIt() throws Exception
    {
        int port;
        // The probe frees a port the system chose; between its close and the service binding it,
        // another process could take that port.
        try (ServerSocket probe = new ServerSocket(0))
        {
            port = probe.getLocalPort();
        }
        // The anonymous descriptor below needs a final copy of the port.
        final int servicePort = port;
        Domain domain = new Domain(new CommonEventContext(), "d", "domain");
        List<Object> reports = new ArrayList<>();
        domain.bind(ServiceStartEvent.class, (ServiceStartEvent.Handler) reports::add);
        domain.bind(ServiceStopEvent.class, (ServiceStopEvent.Handler) reports::add);

        // The descriptor gives the host as getPath, the port as getCode and the name as getLabel;
        // the service is not kept, because the domain events alone drive it.
        new PortRangeSocketService(domain, new RemoteTransferDescriptor()
        {
            public String getPath() { return "127.0.0.1"; }
            public int getCode() { return servicePort; }
            public String getLabel() { return "home"; }
            public RequestProtocolHandler resolveHandler(EventContext context)
            {
                return new RequestProtocolHandler(1000L, "", new VersionInfo("2.0"));
            }
            public Integer getStatus() { return null; }
            public Integer getPriority() { return null; }
        });

        // The connect below has to follow the start event, since that event makes the service open
        // its listener.
        new DomainStartedEvent(domain).fire();
        try (Socket peer = new Socket("127.0.0.1", servicePort))
        {
            assertTrue(peer.isConnected());
        }
        // The first report is the start event, which must state success and the port that was
        // opened.
        ServiceStartEvent started = (ServiceStartEvent) reports.get(0);
        assertTrue(started.isSuccess());
        assertEquals(servicePort, started.getServerPort());

        new DomainStoppedEvent(domain).fire();
        assertInstanceOf(ServiceStopEvent.class, reports.get(1));
        // The stop event comes second, but closing may finish after a pending accept returns, so
        // the port is polled for up to 5 seconds.
        assertTrue(refusedWithin(servicePort, 5000L), "the service port still takes connections after the domain stopped");
    }

    @Test
    void failedAcceptIsRetriedAfterAPauseAndTheListenerGoesOn() throws Exception
    {
        List<Long> opens = new ArrayList<>();
        // Port 0 lets the system pick a free port, and getPort gives the one that was bound, which
        // is what the peer connects to.
        PassiveSocketConnector listener = new PassiveSocketConnector("127.0.0.1", 0, null, null)
        {
            public Connection openConnection() throws IOException
            {
                opens.add(System.nanoTime());
                // Only the first call fails; every later call accepts normally, so the task must
                // retry and not give up.
                if (opens.size() == 1)
                {
                    throw new IOException("Too many open files");
                }
                return super.openConnection();
            }
        };
        List<Connection> accepted = new ArrayList<>();
        ConnectionTask task = new ConnectionTask(listener)
        {
            protected void onConnection(Connection connection)
            {
                accepted.add(connection);
                // Cancelling after the first connection ends the task's run, so the join below
                // returns.
                cancel();
            }
        };
        Thread thread = new Thread(task);
        // As a daemon the thread cannot keep the JVM alive if the task never ends.
        thread.setDaemon(true);
        thread.start();
        // The peer may connect while the task is still paused after the failure; the listen
        // backlog holds the connection until the retried accept takes it.
        try (Socket peer = new Socket("127.0.0.1", listener.getPort()))
        {
            // The join runs inside the try, so the peer stays open until it is accepted or 5
            // seconds pass.
            thread.join(5000L);
        }
        // Cancelling again stops the task even when the join timed out before any connection.
        task.cancel();
        assertEquals(1, accepted.size(), "the listener stopped after one failed accept");
        accepted.get(0).close();
        // 500,000,000 ns is 0.5 s between the failed open and its retry, measured with nanoTime.
        assertTrue(opens.get(1) - opens.get(0) >= 500_000_000L, "a failed accept was retried at once");
    }
}
