package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.Logger;

import java.io.IOException;

/**
 * A client's connection after its user has signed in: opens the session channel that its
 * commands and terminal run in, and closes the transport.
 */
public class SessionManager {

    private static final int CHANNEL_OPEN = 90;
    private static final int CHANNEL_OPEN_CONFIRMATION = 91;
    private static final int CHANNEL_OPEN_FAILURE = 92;

    private final SshClientTransport transport;
    private final SessionSettings settings;
    private long nextChannelId = 0;

    public SessionManager(SshClientTransport transport, SessionSettings settings) {
        Assert.notNull(transport);
        Assert.notNull(settings);
        this.transport = transport;
        this.settings = settings;
        // the channel packets that it and its channels read, as bare data (the transport answers
        // the types that nobody registered as unimplemented)
        for (int type = CHANNEL_OPEN_CONFIRMATION; type <= SessionChannel.CLOSE; type++) {
            transport.register(type, DataMessage.class);
        }
    }

    /**
     * Opens a session channel.
     *
     * @param inputBufferSize  the window that the server may send into before it is adjusted
     * @param outputBufferSize the largest data packet that the server may send
     */
    public synchronized SessionChannel openChannel(int inputBufferSize, int outputBufferSize)
            throws IOException {
        long id = nextChannelId++;
        SessionChannel.PacketWriter open = new SessionChannel.PacketWriter();
        open.string(SessionChannel.SESSION);
        open.uint32(id);
        open.uint32(inputBufferSize);
        open.uint32(outputBufferSize);
        transport.sendMessage(open.toPacket(CHANNEL_OPEN));
        Logger logger = settings.createLogger();
        while (true) {
            TypedPacket reply = transport.receiveMessage();
            if (!(reply instanceof DataMessage)) {
                continue;
            }
            SessionChannel.PacketReader in = new SessionChannel.PacketReader(((DataMessage) reply).getData());
            if (reply.getTypeId() == CHANNEL_OPEN_CONFIRMATION && in.uint32() == id) {
                long remoteId = in.uint32();
                long window = in.uint32();
                long maxPacket = in.uint32();
                logger.fine(SessionChannel.SESSION + ' ' + id + ' ' + remoteId);
                return new SessionChannel(transport, id, remoteId, inputBufferSize, window, maxPacket, logger);
            }
            if (reply.getTypeId() == CHANNEL_OPEN_FAILURE && in.uint32() == id) {
                in.uint32();
                throw new IOException(in.string());
            }
        }
    }

    /**
     * Closes the connection.
     */
    public void close() {
        transport.close();
    }
}
