/*
 * Tests a binary packet codec by running two PacketCodec2 instances over in-memory connections:
 * send encodes a message through the sender's codec into a byte buffer, and receive hands those
 * bytes to the receiver's codec as its input stream. Each session gets a MessageCodec registered
 * through OptionRegistry before use, so message number 60 has a reader. secure installs matching
 * AES-CTR ciphers and HMAC-SHA1 MACs from one key, and the encryption tests call it before
 * sending. Other tests cover an unread message number, a notice that closes the receiving session,
 * a key exchange message, and inflating past a zlib stream's end.
 */
package com.elrorio.inet;

import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.event.CommonEventContext;
import org.junit.jupiter.api.Test;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.zip.Deflater;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The binary packet codec of the transport: framing, padding, encryption and
 * the message authentication code, between two sessions.
 */
class PacketCodec2Test {

    /** A session of the test over a {@link ByteConnection}. */
    static final class ByteSession extends CommonEventContext implements Session {
        private Connection connection;
        private boolean closed;
        ByteSession(Connection connection) { this.connection = connection; }
        public Connection getConnection() { return connection; }
        public void setConnection(Connection connection) { this.connection = connection; }
        /**
         * Only records the flag, so a test can check isClosed after a handler has run.
         */
        public void close() { closed = true; }
        public boolean isClosed() { return closed; }
    }

    /** The bytes a session writes, and the bytes it reads. */
    static final class ByteConnection implements Connection {
        /**
         * Never reset, so the bytes read back after a send include every earlier packet of this
         * connection; each test sends once, so it holds one packet.
         */
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        /**
         * Starts empty so a read before receive meets end of stream at once; receive swaps in a
         * new stream on each call.
         */
        InputStream in = new ByteArrayInputStream(new byte[0]);

        public InputStream getInputStream() { return in; }
        public OutputStream getOutputStream() { return out; }
        public void setTimeout(int timeout) { }
        public String getLocalAddress() { return "127.0.0.1"; }
        public int getLocalPort() { return 1; }
        public String getRemoteAddress() { return "127.0.0.1"; }
        public int getRemotePort() { return 2; }
        public boolean isClosed() { return false; }
        public void close() { }
    }

    /** A cipher of the test, handed to the codec: AES in counter mode. */
    static PacketCipher aes(byte[] key, int mode) throws Exception {
        // Counter mode with no padding yields as many bytes as it takes, so transform can write
        // straight into the codec's buffer; both ends use the same key and IV, so their counters
        // stay in step while packets pass in the same order.
        final Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
        return new PacketCipher() {
            // The codec aligns packets to this size: in encryptsAndAuthenticatesAPacket the
            // encrypted part is a multiple of 16.
            public int getBlockSize() { return 16; }
            public void transform(byte[] in, int inOff, int len, byte[] out, int outOff) {
                try {
                    cipher.update(in, inOff, len, out, outOff);
                } catch (Exception e) {
                    // transform declares no checked exceptions, so a cipher failure is rethrown
                    // unchecked.
                    throw new IllegalStateException(e);
                }
            }
        };
    }

    /** The server's message authentication code, made by its factory with the test's names: HMAC-SHA1. */
    static PacketMac hmac(byte[] key) throws Exception {
        // The 20 is the MAC length, matching SHA-1's output; the 20 trailing bytes that
        // encryptsAndAuthenticatesAPacket subtracts.
        return new MacAlgorithm2("HmacSHA1", "SunJCE", 20).createMac(key);
    }

    final ByteConnection senderConnection = new ByteConnection();
    final ByteConnection receiverConnection = new ByteConnection();
    final Session sender = session(senderConnection);
    final Session receiver = session(receiverConnection);
    /**
     * Separate codecs for each direction: secure sets only outgoing keys on out and only incoming
     * keys on in.
     */
    final PacketCodec2 out = new PacketCodec2();
    final PacketCodec2 in = new PacketCodec2();

    private static Session session(Connection connection) {
        Session session = new ByteSession(connection);
        new OptionRegistry() { }.registerOptions(session, new MessageCodecSpec[] {new MessageCodec()});
        return session;
    }

    private byte[] send(byte[] data) throws IOException {
        out.sendMessage(new HexDataMessage(sender, data));
        return senderConnection.out.toByteArray();
    }

    private CommandBase receive(byte[] packet) throws IOException {
        receiverConnection.in = new ByteArrayInputStream(packet);
        return in.receiveMessage(receiver);
    }

    private void secure() throws Exception {
        byte[] key = new byte[16];
        // One key serves both ciphers and both MACs, so the receiving side can undo exactly what
        // the sending side did.
        Arrays.fill(key, (byte) 7);
        out.setOutCipher(aes(key, Cipher.ENCRYPT_MODE));
        in.setInCipher(aes(key, Cipher.DECRYPT_MODE));
        out.setOutMac(hmac(key));
        in.setInMac(hmac(key));
    }

    @Test
    void framesPadsAndReadsBackAPacket() throws Exception {
        byte[] data = "a payload of twenty-four".getBytes("US-ASCII");
        byte[] packet = send(data);

        // length field, padding length, message number, data, padding: whole blocks, at least 4 bytes of
        // padding (this payload leaves 2 bytes to the block end, so the padding takes one block more)
        int length = ((packet[0] & 0xff) << 24) | ((packet[1] & 0xff) << 16) | ((packet[2] & 0xff) << 8) | (packet[3] & 0xff);
        // For the 24-byte payload: 4 + 1 + 1 + 24 = 30, leaving 2 to the next multiple of 8, under
        // the minimum of 4, so padding is 2 + 8 = 10, the length field 36 and the packet 40.
        int padding = packet[4] & 0xff;
        // The length field leaves out its own 4 bytes: 40 - 4 = 36.
        assertEquals(packet.length - 4, length);
        assertEquals(0, packet.length % 8);
        assertTrue(padding >= 4, "padding " + padding);
        // 36 - 1 - 10 = 25, the message number byte plus the 24 data bytes.
        assertEquals(length - 1 - padding, 1 + data.length);
        // Byte 5, just after the padding length, is the message number.
        assertEquals(60, packet[5] & 0xff);

        CommandBase message = receive(packet);
        assertTrue(message instanceof HexDataMessage);
        assertArrayEquals(data, ((HexDataMessage) message).getData());
    }

    @Test
    void encryptsAndAuthenticatesAPacket() throws Exception {
        secure();
        byte[] data = new byte[100];
        Arrays.fill(data, (byte) 'x');
        byte[] packet = send(data);

        // 4 + 1 + 1 + 100 = 106 leaves 6 to 112, at least 4, so padding is 6: 112 encrypted bytes
        // and 20 MAC bytes, 132 in all.
        assertEquals(0, (packet.length - 20) % 16);
        // ISO-8859-1 maps each byte to one char, so any run of eight plain 'x' bytes would show up
        // as this substring.
        assertFalse(new String(packet, "ISO-8859-1").contains("xxxxxxxx"), "the payload went out in clear");
        assertArrayEquals(data, ((HexDataMessage) receive(packet)).getData());
    }

    @Test
    void refusesAChangedPacket() throws Exception {
        secure();
        byte[] packet = send(new byte[40]);
        // The packet is 56 encrypted bytes (4 + 1 + 1 + 40 = 46, padded by 10) and 20 MAC bytes,
        // so byte 12 lies in the ciphertext; counter mode carries the flipped bit into the
        // plaintext, and only the MAC check can refuse it.
        packet[12] ^= 1;

        assertThrows(IOException.class, () -> receive(packet));
    }

    @Test
    void keepsAMessageThatNoCodecReads() throws Exception {
        // With the reader for number 60 gone, the receiver keeps the message as an UnknownMessage
        // named by its number.
        receiver.removeOption(new Integer(60));
        CommandBase message = receive(send(new byte[] {1, 2, 3}));
        assertTrue(message instanceof UnknownMessage);
        assertEquals("60", message.getName());
    }

    @Test
    void theServerEndsTheSessionThatThePeerDisconnects() throws Exception {
        // Handlers are bound only on the receiver, so only that side acts on the notice when the
        // decoded message is executed.
        EventDispatcher server = new EventDispatcher(new Class[0]);
        server.installDefaults(sender);
        server.installDefaults(receiver);
        server.bindHandlers(receiver);
        out.sendMessage(new NoticeSender(sender, 11, "bye", ""));

        receive(senderConnection.out.toByteArray()).execute();
        assertTrue(receiver.isClosed());
    }

    @Test
    void theServersKeyExchangeReadsTheClientsInit() throws Exception {
        // Starting the exchange on both sessions is what lets the receiver decode a
        // BigIntegerCommand.
        DiffieHellmanExchange exchange = new DiffieHellmanExchange(KeyExchangeTest.GROUP_PRIME,
                java.math.BigInteger.valueOf(2), "SHA-1");
        exchange.start(sender);
        exchange.start(receiver);
        out.sendMessage(new BigIntegerCommand(sender, new byte[] {1, 2, 3}));

        CommandBase message = receive(senderConnection.out.toByteArray());
        assertTrue(message instanceof BigIntegerCommand, message.getClass().getName());
        assertArrayEquals(new byte[] {1, 2, 3}, ((BigIntegerCommand) message).getBytes());
    }

    /** After the end of the peer's zlib stream, the next packet inflates to nothing: the reading thread goes on. */
    @Test
    void inflatingPastTheEndOfTheStreamReturns() throws Exception {
        Deflater deflater = new Deflater();
        deflater.setInput(new byte[] {1, 2, 3});
        deflater.finish();
        byte[] zlib = new byte[64];
        int length = deflater.deflate(zlib);
        StreamCompressor inflating = new ZlibCompression().createDecompressor();
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        // Runs the calls in another thread and fails after five seconds, so a second call that
        // never returns fails the test instead of hanging it.
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> {
            inflating.process(zlib, 0, length, plain);
            // The same complete stream again, fed after its end: it must return and add nothing,
            // so the output holds one copy of 1, 2, 3.
            inflating.process(zlib, 0, length, plain);
        });
        assertArrayEquals(new byte[] {1, 2, 3}, plain.toByteArray());
    }
}
