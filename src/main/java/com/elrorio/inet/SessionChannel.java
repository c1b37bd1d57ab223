package com.elrorio.inet;

import com.elrorio.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The session channel of a client's connection: its terminal, shell and command requests; the
 * data that the server sends, its extended data too, is read from {@link #getInputStream()}.
 */
public class SessionChannel extends Channel {

    static final String SESSION = ChannelWindowPacket.channelName;

    private static final int REQUEST = 98;

    private final Logger logger;

    SessionChannel(ChannelState state, Connection connection, Logger logger) {
        super(state, connection);
        this.logger = logger;
    }

    /**
     * Asks for a terminal of the given type and size, with its encoded terminal options.
     */
    public void sendRequest(String terminal, TerminalSize size, byte[] options) throws IOException {
        // Terminal request layout: the terminal type, then the four size values, then the options
        // as a length-prefixed block.
        ByteArrayOutputStream request = request("pty-req", terminal);
        size(request, size);
        BinaryData.writeBlockChecked(options, request);
        send(request);
    }

    /**
     * Tells the server the terminal's new size.
     */
    public void sendSetting(TerminalSize size) throws IOException {
        // No value follows the request name, only the size values.
        ByteArrayOutputStream request = request("window-change", null);
        size(request, size);
        send(request);
    }

    /**
     * Runs a command in the session.
     */
    public void sendCommand(String command) throws IOException {
        send(request("exec", command));
    }

    /**
     * Runs a subsystem (a protocol that the server serves over the session) in the session.
     */
    public void sendSubsystem(String subsystem) throws IOException {
        send(request("subsystem", subsystem));
    }

    /**
     * Starts the session's shell, which keeps the session open.
     */
    public void sendClose() throws IOException {
        send(request("shell", null));
    }

    /**
     * Closes the channel: ends its output and sends the channel's close, unless it is closed already.
     */
    public synchronized void disconnect() {
        // The close packet is sent only while the channel is open. A repeated call goes straight
        // to the local close.
        if (!isClosed()) {
            try {
                getOutputStream().close();
                ByteArrayOutputStream close = new ByteArrayOutputStream();
                UInt32.writeUInt32Safe(getRemoteId(), close);
                send(new DataMessage(ConnectionService.CHANNEL_CLOSE, close.toByteArray()));
            } catch (IOException e) {
                // An I/O failure is only logged. close below still runs, so the channel always
                // ends locally.
                logger.error(e);
            }
        }
        close();
    }

    /**
     * Takes a packet of this channel: its extended data as data; the server's close closes the channel.
     */
    public void receive(TypedPacket message) {
        // A DataMessage arriving here is taken as the server's close and closes this side too.
        if (message instanceof DataMessage) {
            disconnect();
        } else if (message instanceof ChannelDataMessage2) {
            // Extended data is passed on as ordinary data of this channel, so readers of the input
            // stream see both streams mixed.
            super.receive(new ChannelDataMessage(getId(), ((ChannelDataMessage2) message).getData()));
        } else {
            super.receive(message);
        }
    }

    private ByteArrayOutputStream request(String type, String value) throws IOException {
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        UInt32.writeUInt32Safe(getRemoteId(), request);
        BinaryData.writeBlockChecked(type.getBytes(StandardCharsets.UTF_8), request);
        // The reply flag is always false, so none of these requests asks the server for a success
        // or failure answer.
        BooleanCodec.writeBit(false, request);
        if (value != null) {
            BinaryData.writeBlockChecked(value.getBytes(StandardCharsets.UTF_8), request);
        }
        return request;
    }

    private static void size(OutputStream request, TerminalSize size) throws IOException {
        // The order is fixed: columns, rows, then width and height.
        UInt32.writeUInt32Safe(size.getColumns(), request);
        UInt32.writeUInt32Safe(size.getRows(), request);
        UInt32.writeUInt32Safe(size.getWidth(), request);
        UInt32.writeUInt32Safe(size.getHeight(), request);
    }

    private void send(ByteArrayOutputStream request) throws IOException {
        // Refuses to send on a closed channel. The message names the channel type and its id.
        if (isClosed()) {
            throw new IOException(SESSION + ' ' + getId());
        }
        send(new DataMessage(REQUEST, request.toByteArray()));
    }
}
