package com.elrorio.inet;

import com.elrorio.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The session channel of a client's connection: its terminal, shell and command requests, the
 * data that the server sends (read from {@link #getInputStream()}) and the data sent to it
 * ({@link #getOutputStream()}), within the windows that both ends give.
 */
public class SessionChannel {

    static final String SESSION = ChannelWindowPacket.channelName;

    private static final int WINDOW_ADJUST = 93;
    private static final int DATA = 94;
    private static final int EXTENDED_DATA = 95;
    private static final int EOF = 96;
    static final int CLOSE = 97;
    private static final int REQUEST = 98;

    private final SshClientTransport transport;
    private final long id;
    private final long remoteId;
    private final long localWindowSize;
    private final long maxPacket;
    private final Logger logger;
    private final PipedInputStream input;
    private final PipedOutputStream received;
    private final OutputStream output;
    private long localWindow;
    private long remoteWindow;
    private boolean closed;
    private boolean closeSent;

    SessionChannel(SshClientTransport transport, long id, long remoteId, long localWindowSize,
                   long remoteWindow, long maxPacket, Logger logger) throws IOException {
        this.transport = transport;
        this.id = id;
        this.remoteId = remoteId;
        this.localWindowSize = localWindowSize;
        this.localWindow = localWindowSize;
        this.remoteWindow = remoteWindow;
        this.maxPacket = Math.max(1, maxPacket);
        this.logger = logger;
        this.input = new PipedInputStream((int) Math.max(1024, Math.min(localWindowSize, Integer.MAX_VALUE)));
        this.received = new PipedOutputStream(input);
        this.output = new ChannelOutput();
        Thread reader = new Thread(this::readPackets);
        reader.setDaemon(true);
        reader.start();
    }

    public InputStream getInputStream() {
        return input;
    }

    public OutputStream getOutputStream() {
        return output;
    }

    public synchronized boolean isClosed() {
        return closed;
    }

    /**
     * Asks for a terminal of the given type and size, with its encoded terminal options.
     */
    public void sendRequest(String terminal, TerminalSize size, byte[] options) throws IOException {
        PacketWriter request = request("pty-req");
        request.string(terminal);
        size(request, size);
        request.bytes(options);
        send(request.toPacket(REQUEST));
    }

    /**
     * Tells the server the terminal's new size.
     */
    public void sendSetting(TerminalSize size) throws IOException {
        PacketWriter request = request("window-change");
        size(request, size);
        send(request.toPacket(REQUEST));
    }

    /**
     * Runs a command in the session.
     */
    public void sendCommand(String command) throws IOException {
        PacketWriter request = request("exec");
        request.string(command);
        send(request.toPacket(REQUEST));
    }

    /**
     * Runs a subsystem (a protocol that the server serves over the session) in the session.
     */
    public void sendSubsystem(String subsystem) throws IOException {
        PacketWriter request = request("subsystem");
        request.string(subsystem);
        send(request.toPacket(REQUEST));
    }

    /**
     * Starts the session's shell, which keeps the session open.
     */
    public void sendClose() throws IOException {
        send(request("shell").toPacket(REQUEST));
    }

    /**
     * Closes the channel.
     */
    public void disconnect() {
        try {
            sendCloseOnce();
        } catch (IOException e) {
            logger.error(e);
        }
        closeLocally();
    }

    private PacketWriter request(String type) throws IOException {
        PacketWriter request = new PacketWriter();
        request.uint32(remoteId);
        request.string(type);
        request.bool(false);
        return request;
    }

    private static void size(PacketWriter request, TerminalSize size) throws IOException {
        request.uint32(size.getColumns());
        request.uint32(size.getRows());
        request.uint32(size.getWidth());
        request.uint32(size.getHeight());
    }

    private void send(TypedPacket packet) throws IOException {
        if (isClosed()) {
            throw new IOException(SESSION + ' ' + id);
        }
        transport.sendMessage(packet);
    }

    private void sendCloseOnce() throws IOException {
        synchronized (this) {
            if (closeSent || closed) {
                return;
            }
            closeSent = true;
        }
        PacketWriter close = new PacketWriter();
        close.uint32(remoteId);
        transport.sendMessage(close.toPacket(CLOSE));
    }

    private void closeLocally() {
        synchronized (this) {
            closed = true;
            notifyAll();
        }
        try {
            received.close();
        } catch (IOException ignored) {
        }
    }

    private void readPackets() {
        try {
            while (!isClosed()) {
                TypedPacket packet = transport.receiveMessage();
                if (!(packet instanceof DataMessage)) {
                    continue;
                }
                PacketReader in = new PacketReader(((DataMessage) packet).getData());
                if (in.uint32() != id) {
                    continue;
                }
                switch (packet.getTypeId()) {
                    case DATA:
                        received(in.bytes());
                        break;
                    case EXTENDED_DATA:
                        in.uint32();
                        received(in.bytes());
                        break;
                    case WINDOW_ADJUST:
                        synchronized (this) {
                            remoteWindow += in.uint32();
                            notifyAll();
                        }
                        break;
                    case EOF:
                        received.close();
                        break;
                    case CLOSE:
                        sendCloseOnce();
                        closeLocally();
                        break;
                    default:
                        break;
                }
            }
        } catch (IOException e) {
            closeLocally();
        }
    }

    private void received(byte[] data) throws IOException {
        received.write(data);
        received.flush();
        long adjust = 0;
        synchronized (this) {
            localWindow -= data.length;
            if (localWindow < localWindowSize / 2) {
                adjust = localWindowSize - localWindow;
                localWindow = localWindowSize;
            }
        }
        if (adjust > 0) {
            PacketWriter window = new PacketWriter();
            window.uint32(remoteId);
            window.uint32(adjust);
            transport.sendMessage(window.toPacket(WINDOW_ADJUST));
        }
    }

    /**
     * Sends data within the server's window, each packet no larger than the server takes.
     */
    private class ChannelOutput extends OutputStream {

        public void write(int b) throws IOException {
            write(new byte[]{(byte) b}, 0, 1);
        }

        public void write(byte[] b, int off, int len) throws IOException {
            while (len > 0) {
                int n;
                synchronized (SessionChannel.this) {
                    while (remoteWindow <= 0 && !closed) {
                        try {
                            SessionChannel.this.wait();
                        } catch (InterruptedException e) {
                            throw new IOException(e.getMessage());
                        }
                    }
                    n = (int) Math.min(len, Math.min(remoteWindow, maxPacket));
                    remoteWindow -= n;
                }
                PacketWriter data = new PacketWriter();
                data.uint32(remoteId);
                byte[] chunk = new byte[n];
                System.arraycopy(b, off, chunk, 0, n);
                data.bytes(chunk);
                send(data.toPacket(DATA));
                off += n;
                len -= n;
            }
        }

        public void close() throws IOException {
            if (!isClosed()) {
                PacketWriter eof = new PacketWriter();
                eof.uint32(remoteId);
                send(eof.toPacket(EOF));
            }
        }
    }

    /**
     * Writes a packet's fields as the connection protocol encodes them.
     */
    static final class PacketWriter {

        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        private final DataOutputStream out = new DataOutputStream(bytes);

        void uint32(long value) throws IOException {
            out.writeInt((int) value);
        }

        void bool(boolean value) throws IOException {
            out.writeByte(value ? 1 : 0);
        }

        void bytes(byte[] value) throws IOException {
            out.writeInt(value.length);
            out.write(value);
        }

        void string(String value) throws IOException {
            bytes(value.getBytes(StandardCharsets.UTF_8));
        }

        DataMessage toPacket(int typeId) {
            return new DataMessage(typeId, bytes.toByteArray());
        }
    }

    /**
     * Reads a packet's fields.
     */
    static final class PacketReader {

        private final byte[] data;
        private int position;

        PacketReader(byte[] data) {
            this.data = data;
        }

        long uint32() throws IOException {
            if (position + 4 > data.length) {
                throw new IOException(String.valueOf(position));
            }
            long value = ((data[position] & 0xffL) << 24) | ((data[position + 1] & 0xffL) << 16)
                    | ((data[position + 2] & 0xffL) << 8) | (data[position + 3] & 0xffL);
            position += 4;
            return value;
        }

        byte[] bytes() throws IOException {
            int length = (int) uint32();
            if (length < 0 || position + length > data.length) {
                throw new IOException(String.valueOf(length));
            }
            byte[] value = new byte[length];
            System.arraycopy(data, position, value, 0, length);
            position += length;
            return value;
        }

        String string() throws IOException {
            return new String(bytes(), StandardCharsets.UTF_8);
        }
    }
}
