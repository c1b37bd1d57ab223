package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A channel of a connection: the data that the peer sends on it is read from its input stream,
 * and what is written to its output stream goes to the peer within the peer's window.
 */
public class Channel {

    protected final ChannelState state;
    protected final Connection connection;

    private final ChunkQueueInputStream inputStream = new ChunkQueueInputStream();
    private final WindowOutputStream outputStream;
    private final FlowWindow window;
    /**
     * Volatile so that another thread sees the close.
     */
    private volatile boolean closed;

    protected Channel(ChannelState state, Connection connection) {
        Assert.notNull(state);
        Assert.notNull(connection);
        this.state = state;
        this.connection = connection;
        // Sending is limited to the peer's window and packet size, as they stand in the state.
        this.outputStream = new WindowOutputStream(this, state.getRemoteWindowSize(), state.getRemoteMaxPacketSize());
        // Tracks the window given to the peer for its data.
        this.window = new FlowWindow(this, state.getLocalWindowSize());
        // The channel is registered before the constructor returns, so packets may reach it at
        // once.
        connection.addChannel(this);
    }

    /**
     * Returns this end's number of the channel.
     * @return the number
     */
    public long getId() {
        return state.getLocalId();
    }

    /**
     * Returns the peer's number of the channel.
     * @return the number
     */
    public long getRemoteId() {
        return state.getRemoteId();
    }

    public String getType() {
        return state.getType();
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * Sends a packet of this channel to the peer.
     * @param packet the packet
     * @throws IOException if the connection fails
     */
    public void send(TypedPacket packet) throws IOException {
        connection.send(packet);
    }

    /**
     * Takes a packet that the peer sent on this channel.
     * @param message the packet
     */
    public void receive(TypedPacket message) {
        // Data is queued for the reader, and its length is taken from the local window.
        if (message instanceof ChannelDataMessage) {
            byte[] data = ((ChannelDataMessage) message).getData();
            inputStream.enqueue(data);
            window.consume(data.length);
        } else if (message instanceof WindowUpdate) {
            // The peer gave more window, which lets writes that wait for credit go on.
            outputStream.addCredit(((WindowUpdate) message).getBytesToAdd());
        } else if (message instanceof ChannelEof) {
            // The end of data closes only the input; this end may still write. Other packet types
            // are ignored.
            inputStream.close();
        }
    }

    /**
     * Closes both streams of this channel.
     */
    public void close() {
        // Marked closed before deregistering, so isClosed is already true when the connection
        // drops the channel.
        closed = true;
        connection.removeChannel(this);
        inputStream.close();
        outputStream.close();
    }
}
