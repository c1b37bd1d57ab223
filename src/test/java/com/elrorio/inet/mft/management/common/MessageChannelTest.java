/*
 * Sends real messages over a loopback socket pair to check how the channel handles messages it
 * cannot assemble. Each test opens sessions with chosen assemblers registered as options. The
 * client side writes and the server side reads, and the server's smaller set of assemblers decides
 * what arrives as unknown.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.messages.ManagerConfigurationMsg;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.util.event.CommonEventContext;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The message channel's error paths: a type that the reader has no assembler for, a length past
 * the limit, a message class that the writer has no assembler for.
 */
class MessageChannelTest {

    /**
     * These are the client's assemblers; they include the configuration message, which the server
     * side lacks in the first test.
     */
    private final ManagerMsgAssembler[] assemblers = {
            new OkMsgAssembler(), new ErrorMsgAssembler(),
            new ManagerConfigurationMsg.Assembler()};
    private Socket clientSocket;
    private Socket serverSocket;

    /** A session over the socket, with the assemblers as its options, the way the manager service binds them. */
    private Session open(Socket socket, ManagerMsgAssembler[] assemblers) {
        Session session = new ConnectionContext(new CommonEventContext(), new SocketConnection(socket), false);
        for (ManagerMsgAssembler a : assemblers) {
            // Each assembler is stored twice, under its numeric type and under its message class,
            // so that both the reader's lookup by type and the writer's lookup by class find it.
            session.setOption(Integer.valueOf(a.getMessageType()), a);
            session.setOption(a.getMessageClass(), a);
        }
        return session;
    }

    private void connect() throws IOException {
        // Port 0 takes a free port, and a backlog of 1 is enough for the one connection; the
        // listener closes after accept, while both connected sockets stay open.
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            clientSocket = new Socket(InetAddress.getLoopbackAddress(), listener.getLocalPort());
            serverSocket = listener.accept();
        }
    }

    @AfterEach
    void close() throws IOException {
        if (clientSocket != null) clientSocket.close();
        if (serverSocket != null) serverSocket.close();
    }

    @Test
    void aTypeWithoutAssemblerArrivesAsUnknownAndAWrongLengthIsRefused() throws Exception {
        connect();
        Session client = open(clientSocket, assemblers);
        // The server knows only the OK message, so the configuration message cannot be assembled
        // there.
        Session server = open(serverSocket, new ManagerMsgAssembler[]{new OkMsgAssembler()});
        MessageChannel serverChannel = new MessageChannel();

        ManagerConfigurationMsg sent = new ManagerConfigurationMsg(client, 9, new ManagerConfiguration());
        new MessageChannel().writeMessage(sent);
        ManagerMsg unknown = serverChannel.readMessage(server);
        assertInstanceOf(ManagerMsgUnknown.class, unknown);
        assertEquals(9, unknown.getId());
        ManagerMsgAssembler assembler = new ManagerConfigurationMsg.Assembler();
        assertEquals(assembler.getMessageType(), ((ManagerMsgUnknown) unknown).getType());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        assembler.store(sent, body);
        // The unknown message keeps its id, its type and the raw body exactly as the sender's
        // assembler stored it.
        assertArrayEquals(body.toByteArray(), ((ManagerMsgUnknown) unknown).getData());

        OutputStream out = clientSocket.getOutputStream();
        out.write(new byte[]{(byte) 0x7f, 0, 0, 0});
        out.flush();
        // The preemptive timeout turns a read that waits forever into a failure instead of a hung
        // build.
        assertTimeoutPreemptively(Duration.ofSeconds(10),
                () -> assertThrows(IOException.class, () -> serverChannel.readMessage(server)));
    }

    @Test
    void aMessageWithoutAssemblerIsNotSent() throws Exception {
        connect();
        // With no assemblers at all, the writer finds none for OkMsg, and the write must fail with
        // IOException.
        Session client = open(clientSocket, new ManagerMsgAssembler[0]);
        assertThrows(IOException.class, () -> new MessageChannel().writeMessage(new OkMsg(client, 1)));
    }
}
