/*
 * Runs the client side of the channel layer over a TransportParameters. The constructor registers
 * the packet classes and starts a daemon reader that receives packets and dispatches them through
 * a MessageVisitor2 built on this service. Callers of openChannel and exchange send a request and
 * block in awaitReply on the shared replies list until a matching answer is queued, a read fails
 * or close runs.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * The connection protocol of a client's transport: it reads the transport's packets in its own
 * thread, hands the packets of each channel to the channel, answers the server's requests, and
 * opens the channels that the client asks for.
 */
public class ConnectionService implements Connection, Transport {

    /** The type of a channel's close, which no packet class reads: it is read as bare data. */
    static final int CHANNEL_CLOSE = 97;

    /**
     * Parallel to PACKET_TYPE_IDS: the constructor registers the i-th class under the i-th id, so
     * both arrays must keep the same length and order.
     */
    private static final Class[] PACKET_TYPES = {
        GlobalRequest.class, RequestFailure.class, EmptyMessage.class, ChannelOpenRequest.class,
        ChannelOpenConfirmation.class, ChannelOpenFailure.class, WindowUpdate.class, ChannelDataMessage.class,
        ChannelEof.class, RecipientChannelMessage.class, ChannelDataMessage2.class, DataMessage.class
    };
    private static final int[] PACKET_TYPE_IDS = {
        GlobalRequest.MESSAGE_TYPE, RequestFailure.MESSAGE_TYPE, EmptyMessage.TYPE, ChannelOpenRequest.MESSAGE_TYPE,
        ChannelOpenConfirmation.MESSAGE_TYPE, ChannelOpenFailure.MESSAGE_TYPE, WindowUpdate.MESSAGE_TYPE,
        ChannelDataMessage.MESSAGE_TYPE, 96, RecipientChannelMessage.TYPE_ID, ChannelDataMessage2.TYPE_CODE,
        CHANNEL_CLOSE
    };

    protected final TransportParameters transport;
    final Map channels = new HashMap();
    private final LinkedList replies = new LinkedList();
    private final MessageVisitor2 visitor = new MessageVisitor2(this);
    private final Thread reader;
    private long nextChannelId;
    private volatile boolean closed;
    private IOException failure;

    public ConnectionService(TransportParameters transport) {
        Assert.notNull(transport);
        this.transport = transport;
        for (int i = 0; i < PACKET_TYPES.length; i++) {
            transport.register(PACKET_TYPE_IDS[i], PACKET_TYPES[i]);
        }
        // Started last in the constructor, so the thread runs only after every field is set. As a
        // daemon thread it does not keep the JVM running.
        reader = new Thread(new Runnable() {
            public void run() {
                readPackets();
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    private void readPackets() {
        try {
            while (!closed) {
                TypedPacket packet = transport.receive();
                // The data of a DataMessage starts with a uint32 channel number, which routes the
                // packet to that channel before it is dispatched like any other. The closed flag
                // is checked only between packets.
                if (packet instanceof DataMessage) {
                    byte[] data = ((DataMessage) packet).getData();
                    visitor.routeToChannel(UInt32.readUInt32Safe(new ByteArrayInputStream(data)), packet);
                }
                visitor.dispatch(packet);
            }
        } catch (IOException e) {
            // Records the failure and wakes every waiter, so awaitReply throws it instead of
            // waiting forever. The finally block closes the channels however the loop ends.
            synchronized (replies) {
                failure = e;
                replies.notifyAll();
            }
        } finally {
            closeChannels();
        }
    }

    public synchronized long nextChannelId() {
        // Skips numbers in use: with nextChannelId 3 and channels 3 and 4 open, it returns 5 and
        // leaves the counter at 6.
        while (channels.containsKey(Long.valueOf(nextChannelId))) {
            nextChannelId++;
        }
        return nextChannelId++;
    }

    public ChannelOpenConfirmation openChannel(ChannelOpenRequest request) throws IOException, ChannelOpenException {
        send(request);
        // The answer taken is the queued confirmation or failure whose recipient channel equals
        // this request's sender channel.
        TypedPacket reply = awaitReply(request.getSenderChannel());
        if (reply instanceof ChannelOpenFailure) {
            throw new ChannelOpenException((ChannelOpenFailure) reply);
        }
        return (ChannelOpenConfirmation) reply;
    }

    public void send(TypedPacket packet) throws IOException {
        transport.send(packet);
    }

    public Reply exchange(String request, boolean wantReply, byte[] data) throws IOException {
        send(new GlobalRequest(request, wantReply, data));
        // Without wantReply nothing is awaited and null is returned. Otherwise the first queued
        // reply that is no channel open answer is taken, and only a RequestFailure is returned;
        // any other reply raises WrappedIOException with the request name.
        if (!wantReply) {
            return null;
        }
        TypedPacket reply = awaitReply(NO_CHANNEL);
        if (!(reply instanceof RequestFailure)) {
            throw new WrappedIOException(request);
        }
        return (RequestFailure) reply;
    }

    public void addChannel(Channel channel) {
        // Locked because the reader thread copies the map in closeChannels.
        synchronized (channels) {
            channels.put(Long.valueOf(channel.getId()), channel);
        }
    }

    public void removeChannel(Channel channel) {
        synchronized (channels) {
            channels.remove(Long.valueOf(channel.getId()));
        }
    }

    /**
     * Takes the server's answer to a request of this end.
     * @param message the answer
     */
    void handleReply(TypedPacket message) {
        synchronized (replies) {
            replies.add(message);
            replies.notifyAll();
        }
    }

    /**
     * Refuses the channels that the server asks to open: a client serves none.
     * @param message the server's request
     */
    void handleChannelOpen(ChannelOpenRequest message) {
        try {
            // Names the server's sender channel in the refusal. If the refusal can't be sent, the
            // whole service closes.
            send(new ChannelOpenFailure(message.getSenderChannel(), ChannelOpenFailure.REASON_PROHIBITED, "", ""));
        } catch (IOException e) {
            close();
        }
    }

    /**
     * Refuses the server's requests that belong to no channel.
     * @param message the server's request
     */
    void handleGlobalRequest(GlobalRequest message) {
        if (!message.isWantReply()) {
            return;
        }
        try {
            send(new EmptyMessage());
        } catch (IOException e) {
            close();
        }
    }

    private TypedPacket awaitReply(long channelId) throws IOException {
        synchronized (replies) {
            while (true) {
                // Takes the oldest queued reply for this channel and removes it, so no other
                // waiter gets it, while replies for other channels stay queued. Queued replies are
                // checked before failure and closed, so an answer that arrived before a failure is
                // still returned.
                for (java.util.Iterator i = replies.iterator(); i.hasNext(); ) {
                    TypedPacket reply = (TypedPacket) i.next();
                    if (recipientOf(reply) == channelId) {
                        i.remove();
                        return reply;
                    }
                }
                if (failure != null) {
                    throw failure;
                }
                if (closed) {
                    throw new IOException();
                }
                try {
                    replies.wait();
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
        }
    }

    /** The channel of the answers to requests that belong to no channel. */
    private static final long NO_CHANNEL = -1;

    /**
     * Channel open confirmations and failures map to their recipient channel. Every other reply
     * maps to NO_CHANNEL.
     */
    private static long recipientOf(TypedPacket reply) {
        if (reply instanceof ChannelOpenConfirmation) {
            return ((ChannelOpenConfirmation) reply).getRecipientChannel();
        }
        if (reply instanceof ChannelOpenFailure) {
            return ((ChannelOpenFailure) reply).getRecipientChannel();
        }
        return NO_CHANNEL;
    }

    private void closeChannels() {
        Channel[] open;
        synchronized (channels) {
            // Copies the channels under the lock and closes them outside it, so the loop runs on a
            // snapshot that later changes to the map don't affect.
            open = (Channel[]) channels.values().toArray(new Channel[channels.size()]);
        }
        for (int i = 0; i < open.length; i++) {
            open[i].close();
        }
    }

    /**
     * Stops reading the transport's packets and closes the channels.
     */
    public void close() {
        // The volatile flag stops the reader before its next receive, and notifyAll makes waiting
        // callers throw an IOException.
        closed = true;
        synchronized (replies) {
            replies.notifyAll();
        }
        closeChannels();
    }
}
