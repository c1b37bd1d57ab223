package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.Logger;

import java.io.IOException;

/**
 * A client's connection after its user has signed in: opens the session channel that its
 * commands and terminal run in, and closes the transport.
 */
public class SessionManager extends ConnectionService {

    private final SessionSettings settings;

    public SessionManager(SshClientTransport transport, SessionSettings settings) {
        super(transport);
        Assert.notNull(settings);
        this.settings = settings;
    }

    /**
     * Opens a session channel.
     *
     * @param inputBufferSize  the window that the server may send into before it is adjusted
     * @param outputBufferSize the largest data packet that the server may send
     */
    public SessionChannel openChannel(int inputBufferSize, int outputBufferSize) throws IOException {
        // The local id is logged next to the server's channel number so the two can be paired in
        // the log.
        long id = nextChannelId();
        ChannelOpenConfirmation confirmation = openChannel(
                new ChannelOpenRequest(SessionChannel.SESSION, id, outputBufferSize, inputBufferSize, new byte[0]));
        Logger logger = settings.createLogger();
        logger.fine(SessionChannel.SESSION + ' ' + id + ' ' + confirmation.getSenderChannel());
        // The server's channel number, window and packet limit come from the confirmation, and the
        // channel sends within them.
        return new SessionChannel(new ChannelState(SessionChannel.SESSION, id, outputBufferSize, inputBufferSize,
                confirmation.getSenderChannel(), confirmation.getInitialWindowSize(), confirmation.getMaxPacketSize()),
                this, logger);
    }

    /**
     * Closes the connection.
     */
    public void close() {
        // Closes the channel service first, then the transport beneath it. The cast requires the
        // transport to be a TransportBase.
        super.close();
        ((TransportBase) transport).close();
    }
}
