/*
 * Tests ConnectionService with a Peer that plays the server's end: each packet the service sends
 * goes to Peer.send, which queues a reply on toClient, and Peer.receive blocks on that queue, so
 * the service reads replies in the order they were queued. A Channel pairs a ChannelState with the
 * service, and data messages queued under a channel's id reach that channel's input stream. The
 * other tests cover the wire form of a channel open confirmation, a peer window past the int
 * range, refused opens and requests, and BufferedPacketStream.close waking a flush that waits on
 * an empty window.
 */
package com.elrorio.inet;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.elrorio.inet.hostkeys.HostKeyVerifier;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

/**
 * A client's connection: opening a channel with the server, its data reaching its stream, a request's
 * answer, refusals.
 */
class ConnectionServiceTest
{
    /** The server's end: it answers each channel open request as the test tells it. */
    static class Peer implements TransportParameters
    {
        /**
         * Raw queue of packets for the client; tests may add to it directly to feed messages that
         * no request caused.
         */
        final BlockingQueue toClient = new LinkedBlockingQueue();
        final boolean refuse;

        Peer(boolean refuse)
        {
            this.refuse = refuse;
        }

        public void register(int typeId, Class type)
        {
        }

        public void send(TypedPacket packet)
        {
            if (packet instanceof GlobalRequest)
            {
                // When not refusing, the reply carries the request's own data back, so a test can
                // check what exchange returns; when refusing, the reply is an EmptyMessage.
                toClient.add(refuse ? new EmptyMessage() : new RequestFailure(((GlobalRequest) packet).getData()));
            }
            if (packet instanceof ChannelOpenRequest)
            {
                // The client's channel number is echoed back as the recipient, so the service can
                // match the reply to its pending open.
                long channel = ((ChannelOpenRequest) packet).getSenderChannel();
                // Confirmation: recipient is the client's id, the server's id is 7 (checked
                // through getRemoteId), window 1000, largest packet 500.
                toClient.add(refuse ? new ChannelOpenFailure(channel, ChannelOpenFailure.REASON_PROHIBITED, "no", "")
                        : new ChannelOpenConfirmation(channel, 7, 1000, 500, new byte[0]));
            }
        }

        public TypedPacket receive() throws IOException
        {
            try
            {
                return (TypedPacket) toClient.take();
            }
            catch (InterruptedException e)
            {
                // receive may only throw IOException, so an interrupted wait is wrapped in one.
                throw new IOException(e);
            }
        }

        /**
         * None of these tests reach host keys, sockets, negotiation or version strings, so these
         * return null.
         */
        public HostKeyVerifier getHostKeyVerifier()
        {
            return null;
        }

        public Socket getSocket()
        {
            return null;
        }

        public AlgorithmNegotiation getNegotiation()
        {
            return null;
        }

        public String getClientVersion()
        {
            return null;
        }

        public String getServerVersion()
        {
            return null;
        }
    }

    @Test
    void openedChannelReadsTheDataTheServerSendsOnIt() throws Exception
    {
        Peer peer = new Peer(false);
        ConnectionService service = new ConnectionService(peer);
        // The service hands out the local channel id that the open request and the channel state
        // both carry.
        long id = service.nextChannelId();
        ChannelOpenConfirmation confirmation = service.openChannel(new ChannelOpenRequest("t", id, 500, 1000, new byte[0]));
        // Local side: window 500, packet 1000; remote side: id, window and packet size taken from
        // the confirmation.
        Channel channel = new Channel(new ChannelState("t", id, 500, 1000, confirmation.getSenderChannel(),
                confirmation.getInitialWindowSize(), confirmation.getMaxPacketSize()), service);

        // Queued first under an id with no open channel, so its byte 9 must not reach this
        // channel's stream, which has to read 1 and then 2.
        peer.toClient.add(new ChannelDataMessage(id + 1, new byte[]{9}));
        peer.toClient.add(new ChannelDataMessage(id, new byte[]{1, 2}));
        assertEquals(1, channel.getInputStream().read());
        assertEquals(2, channel.getInputStream().read());
        assertEquals(7, channel.getRemoteId());
        // With a reply wanted, Peer echoes the request data, so the answer's first byte is 3.
        assertEquals(3, service.exchange("r", true, new byte[]{3}).getData()[0]);
        service.close();
    }

    /** The confirmation's channel type data follows its four numbers, where the peer's readFrom takes it. */
    @Test
    void channelOpenConfirmationCarriesItsChannelData() throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new ChannelOpenConfirmation(1, 7, 1000, 500, new byte[]{5, 6}).writeTo(out);
        ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
        assertEquals(ChannelOpenConfirmation.MESSAGE_TYPE, in.read());
        assertArrayEquals(new byte[]{5, 6}, ChannelOpenConfirmation.readFrom(in).getData());
    }

    /** The peer's window, a 32-bit unsigned number, may be past the int range: the channel writes within it. */
    @Test
    void channelWritesWithinAWindowPastTheIntRange() throws Exception
    {
        BlockingQueue sent = new LinkedBlockingQueue();
        ConnectionService service = new ConnectionService(new Peer(false)
        {
            public void send(TypedPacket packet)
            {
                sent.add(packet);
            }
        });
        // 0xFFFFFFFFL is 4294967295, past Integer.MAX_VALUE (2147483647); cast to an int it would
        // read as -1.
        Channel channel = new Channel(new ChannelState("t", 1, 500, 1000, 7, 0xFFFFFFFFL, 500), service);
        channel.getOutputStream().write(new byte[]{1, 2, 3});
        // poll does not wait, so the data message must already have been sent by write itself.
        assertArrayEquals(new byte[]{1, 2, 3}, ((ChannelDataMessage) sent.poll()).getData());
        service.close();
    }

    @Test
    void refusedChannelOpenAndRequestThrow()
    {
        ConnectionService service = new ConnectionService(new Peer(true));
        // Peer(true) answers the open with ChannelOpenFailure, reason REASON_PROHIBITED.
        assertThrows(ChannelOpenException.class,
                () -> service.openChannel(new ChannelOpenRequest("t", service.nextChannelId(), 500, 1000, new byte[0])));
        // A refused request gets an EmptyMessage as its answer, which exchange reports as an
        // IOException.
        assertThrows(IOException.class, () -> service.exchange("r", true, new byte[0]));
        service.close();
    }

    /** A writer that waits in flush for window space is woken by close, which the other thread calls. */
    @Test
    void closeEndsAFlushThatWaitsForWindowSpace() throws Exception
    {
        // A zero window means any flush of data has to wait for space.
        TransferWindow window = new TransferWindow(0);
        // Channel 1, packets of at most 16 bytes, and a sink that discards what it gets.
        BufferedPacketStream stream = new BufferedPacketStream(1L, window, 16, (channel, data) -> {
        });
        AtomicReference<Exception> failure = new AtomicReference<>();
        Thread writer = new Thread(() -> {
            try
            {
                stream.write(1);
                stream.flush();
            }
            catch (IOException e)
            {
                failure.set(e);
            }
        });
        Thread closer = new Thread(stream::close);
        writer.setDaemon(true);
        closer.setDaemon(true);
        writer.start();
        // Spins until the writer is parked in WAITING, or has died, so close only runs once flush
        // is waiting; closing earlier would not test the waking.
        while (writer.isAlive() && writer.getState() != Thread.State.WAITING)
        {
            Thread.sleep(1);
        }
        closer.start();
        // Two-second joins make a hang fail the test instead of blocking the run; daemon threads
        // keep any stuck thread from holding the JVM up.
        closer.join(2000);
        writer.join(2000);
        // Read before expand, since one byte of window would release the waiter and hide a hang.
        boolean hung = closer.isAlive();
        // Frees the writer if it is still stuck, so it does not linger after the test.
        window.expand(1);
        assertFalse(hung);
        // The woken flush ends with an IOException rather than returning normally.
        assertInstanceOf(IOException.class, failure.get());
    }
}
