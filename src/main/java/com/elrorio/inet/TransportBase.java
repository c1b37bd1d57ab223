/*
 * Runs the client side of a packet transport over one socket: the identification lines, the
 * algorithm lists and key exchange, and the framing of every packet with compression, padding, MAC
 * and cipher. A caller runs exchangeIdentification before exchangeKeys; subclasses agree on
 * algorithms, run the key exchange and install each direction's algorithms through initEncryption
 * and initDecryption. Two PacketState objects, encryptor and decryptor, hold each direction's
 * algorithms and packet number, and their monitors keep writes and reads from interleaving.
 * receiveMessage gives each parsed packet to a DefaultHandler first and returns only the packets
 * it declines, while readTransportPayload gives the key exchange raw payloads.
 */
package com.elrorio.inet;

import com.elrorio.inet.hostkeys.HostKeyVerifier;
import com.elrorio.util.Assert;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;

/**
 * The transport of a connection to a server: the identification lines, the key exchange, and the
 * packets, which it compresses, encrypts and authenticates with the agreed algorithms. Subclasses
 * choose the algorithms and make the key exchange.
 */
public abstract class TransportBase implements TransportParameters, PacketConnection {

    /** Outgoing direction of a cipher, MAC or compression filter. */
    protected static final int OUTGOING = 2;

    /**
     * exchangeKeys both sends this type and waits for it before switching keys.
     */
    private static final int NEW_KEYS = SimpleMessage.typeCode;
    /**
     * writePacket adds a whole block when the computed padding is shorter than this.
     */
    private static final int MIN_PADDING = 4;
    /**
     * readPacket rejects a larger length field before allocating the packet.
     */
    private static final int MAX_PACKET = 256 * 1024;
    private static final byte[] LINE_END = {'\r', '\n'};

    protected final Socket socket;
    protected final LogSettings logSettings;
    protected final InputStream in;
    protected final OutputStream out;
    /**
     * Passed to Socket.setSoTimeout in exchangeIdentification, where 0 means no timeout.
     */
    protected int timeout;
    protected MessageHeader localHeader;
    protected MessageHeader remoteHeader;
    /**
     * Its monitor guards every writePacket call, so padding, MAC and sequence number of one packet
     * never mix with another's.
     */
    protected final PacketState encryptor = new PacketState();
    /**
     * Its monitor guards every readPacket call, so a packet and its sequence number are read as
     * one unit.
     */
    protected final PacketState decryptor = new PacketState();
    protected final AlgorithmRegistry algorithmFactory;
    protected AlgorithmNegotiation negotiation;

    /**
     * Integer type id to packet class, guarded by its own monitor since register may run while
     * another thread reads.
     */
    private final Map packetTypes = new HashMap();
    private final DefaultHandler handler = new DefaultHandler(this);
    private final SecureRandom random = new SecureRandom();
    /**
     * Set from the first exchange's hash and kept across later exchanges; deriveKey hashes it, so
     * exchangeKeys sets it before initEncryption.
     */
    private byte[] sessionId;

    protected TransportBase(Socket socket, LogSettings logSettings) throws IOException {
        Assert.notNull(socket);
        Assert.notNull(logSettings);
        this.socket = socket;
        this.logSettings = logSettings;
        this.algorithmFactory = logSettings.getHandler();
        this.in = new BufferedInputStream(socket.getInputStream());
        this.out = new BufferedOutputStream(socket.getOutputStream());
        // Only these types are parsed as classes at first; any other type becomes a DataMessage in
        // toPacket.
        register(ReasonDescriptionPacket.TYPE_ID, ReasonDescriptionPacket.class);
        register(DataMessage2.PACKET_TYPE, DataMessage2.class);
        register(DeferredMessage.TYPE_ID, DeferredMessage.class);
        register(DiscardedMessage.TYPE_ID, DiscardedMessage.class);
    }

    public abstract MessageHeader getLocalHeader();

    public abstract MessageHeader getRemoteHeader();

    /**
     * Agrees on the algorithms from both ends' lists.
     */
    protected abstract AlgorithmNegotiation createSessionKeys(AlgorithmList clientAlgorithms,
                                                              AlgorithmList serverAlgorithms) throws IOException;

    /**
     * Runs the agreed key exchange.
     */
    protected abstract KeyExchangeResult createAlgorithms() throws IOException;

    protected abstract void initEncryption(KeyExchangeResult algorithms) throws IOException;

    protected abstract void initDecryption(KeyExchangeResult algorithms) throws IOException;

    /**
     * Sends this end's identification line and reads the server's.
     */
    protected void exchangeIdentification() throws IOException {
        // The timeout also bounds the read of the server's line in MessageHeader.parse.
        socket.setSoTimeout(timeout);
        localHeader = logSettings.createOptions();
        out.write(localHeader.toString().getBytes(StandardCharsets.US_ASCII));
        out.write(LINE_END);
        out.flush();
        remoteHeader = MessageHeader.parse(in);
    }

    /**
     * Sends this end's algorithm lists, reads the server's, agrees, runs the key exchange and
     * takes the new keys in use in both directions.
     */
    protected void exchangeKeys() throws IOException {
        AlgorithmList clientAlgorithms = algorithmFactory.buildAlgorithms();
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        clientAlgorithms.writeTo(payload);
        // Locked like sendMessage so no other packet is written in the middle of this one.
        synchronized (encryptor) {
            writePacket(payload.toByteArray());
        }
        byte[] reply = readTransportPayload();
        // Any first reply other than the server's algorithm list ends the exchange, with the type
        // number as the message.
        if ((reply[0] & 0xff) != AlgorithmList.TYPE_ID) {
            throw new KeyExchangeException(Integer.toString(reply[0] & 0xff));
        }
        // Skips the type byte that readTransportPayload leaves in the payload.
        AlgorithmList serverAlgorithms = AlgorithmList.readFrom(new ByteArrayInputStream(reply, 1, reply.length - 1));
        negotiation = createSessionKeys(clientAlgorithms, serverAlgorithms);
        KeyExchangeResult result = createAlgorithms();
        // Only the first exchange sets the session id; later exchanges keep deriving keys with it.
        if (sessionId == null) {
            sessionId = result.getExchangeHash();
        }
        // Sending the new-keys packet and switching outgoing algorithms under one lock keeps any
        // other packet from going out between them with the wrong keys.
        synchronized (encryptor) {
            sendMessage(new SimpleMessage());
            initEncryption(result);
        }
        reply = readTransportPayload();
        if ((reply[0] & 0xff) != NEW_KEYS) {
            throw new KeyExchangeException(Integer.toString(reply[0] & 0xff));
        }
        // Incoming algorithms switch only after the server's new-keys packet, which is itself read
        // with the old ones.
        initDecryption(result);
    }

    // ---- keys -------------------------------------------------------------------------------

    /**
     * Derives a key of the exchange: the hash of the shared secret, the exchange hash, a letter
     * and the session id, lengthened by hashing on as long as needed.
     */
    protected byte[] deriveKey(KeyExchangeResult result, char letter, int length) {
        // The digest object comes from the result and is reused, so each round starts with reset.
        MessageDigest digest = result.getDigest();
        ByteArrayOutputStream key = new ByteArrayOutputStream();
        digest.reset();
        digest.update(result.getSharedSecret());
        digest.update(result.getExchangeHash());
        digest.update((byte) letter);
        digest.update(sessionId);
        byte[] block = digest.digest();
        key.write(block, 0, block.length);
        // Each round hashes secret, exchange hash and all key bytes so far; with a 20-byte digest
        // and length 32, the first block gives 20 bytes, one round makes 40, and 32 are kept.
        while (key.size() < length) {
            digest.reset();
            digest.update(result.getSharedSecret());
            digest.update(result.getExchangeHash());
            digest.update(key.toByteArray());
            block = digest.digest();
            key.write(block, 0, block.length);
        }
        // A length shorter than one digest keeps only its first bytes.
        byte[] derived = new byte[length];
        System.arraycopy(key.toByteArray(), 0, derived, 0, length);
        return derived;
    }

    private String cipherName(int direction) throws WrappedIOException {
        // OUTGOING picks the client-to-server cipher; any other value picks server-to-client.
        return direction == OUTGOING ? negotiation.getClientServerEncryption() : negotiation.getServerClientEncryption();
    }

    private Cipher createCipher(KeyExchangeResult result, int direction, int mode) throws WrappedIOException {
        String name = cipherName(direction);
        // Letters A and B give the IV, C and D the key, by direction; the IV is one cipher block
        // long.
        byte[] iv = deriveKey(result, direction == OUTGOING ? 'A' : 'B', algorithmFactory.getCipherBlockSize(name));
        byte[] key = deriveKey(result, direction == OUTGOING ? 'C' : 'D', algorithmFactory.getCipherKeyLength(name));
        return algorithmFactory.createCipher(name, key, iv, mode);
    }

    /**
     * Creates the cipher that encrypts the packets of a direction.
     * @param direction {@link #OUTGOING} for the packets this end sends
     */
    protected Cipher createEncryptCipher(KeyExchangeResult result, int direction) throws WrappedIOException {
        return createCipher(result, direction, Cipher.ENCRYPT_MODE);
    }

    /**
     * Creates the cipher that decrypts the packets of a direction.
     */
    protected Cipher createDecryptCipher(KeyExchangeResult result, int direction) throws WrappedIOException {
        return createCipher(result, direction, Cipher.DECRYPT_MODE);
    }

    protected Mac createEncryptMac(KeyExchangeResult result) throws WrappedIOException {
        String name = negotiation.getClientServerMac();
        // Letter E derives the client-to-server MAC key; createDecryptMac uses F.
        return algorithmFactory.createMac(name, deriveKey(result, 'E', algorithmFactory.getMacLength(name)));
    }

    protected Mac createDecryptMac(KeyExchangeResult result) throws WrappedIOException {
        String name = negotiation.getServerClientMac();
        return algorithmFactory.createMac(name, deriveKey(result, 'F', algorithmFactory.getMacLength(name)));
    }

    // ---- packets ----------------------------------------------------------------------------

    /**
     * Makes the transport read packets of a type number as packets of a class; a type registered
     * as {@link DataMessage} is read as its bare data and handed to the caller as it is.
     */
    public void register(int typeId, Class type) {
        Assert.notNull(type);
        synchronized (packetTypes) {
            // Registering a type id again replaces its class.
            packetTypes.put(Integer.valueOf(typeId), type);
        }
    }

    /**
     * Sends a packet.
     */
    public void sendMessage(TypedPacket packet) throws IOException {
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        // The packet is serialized outside the lock, so only framing and writing are serialized.
        packet.writeTo(payload);
        synchronized (encryptor) {
            writePacket(payload.toByteArray());
        }
    }

    /**
     * Reads the next packet that the transport's own handler leaves to the caller.
     */
    public TypedPacket receiveMessage() throws IOException {
        while (true) {
            TypedPacket packet;
            Object type;
            synchronized (decryptor) {
                byte[] payload = readPacket();
                packet = toPacket(payload);
                // readPacket has already counted this packet, so sequence minus one is its own
                // number, read under the same lock.
                packet.setOffset(decryptor.sequence - 1);
            }
            synchronized (packetTypes) {
                type = packetTypes.get(Integer.valueOf(packet.getTypeId()));
            }
            // Types registered as DataMessage skip the handler; unregistered types reach it as
            // DataMessage packets.
            if (type == DataMessage.class || !handler.handleMessage(packet)) {
                return packet;
            }
        }
    }

    public void send(TypedPacket packet) throws IOException {
        sendMessage(packet);
    }

    public TypedPacket receive() throws IOException {
        return receiveMessage();
    }

    private TypedPacket toPacket(byte[] payload) throws IOException {
        // The first payload byte is the type; readPacket never returns an empty payload, so it
        // exists.
        int typeId = payload[0] & 0xff;
        Class type;
        synchronized (packetTypes) {
            type = (Class) packetTypes.get(Integer.valueOf(typeId));
        }
        if (type == null || type == DataMessage.class) {
            byte[] data = new byte[payload.length - 1];
            System.arraycopy(payload, 1, data, 0, data.length);
            return new DataMessage(typeId, data);
        }
        return TypedPacket.fromStream(new ByteArrayInputStream(payload, 1, payload.length - 1), type);
    }

    /**
     * Reads payloads up to one that is not one of the transport's own messages, which the
     * transport's handler takes (a disconnect closes the transport).
     */
    private byte[] readTransportPayload() throws IOException {
        while (true) {
            byte[] payload;
            synchronized (decryptor) {
                payload = readPacket();
            }
            int typeId = payload[0] & 0xff;
            // Types above DiscardedMessage.TYPE_ID go back raw; lower ones are parsed for the
            // handler, and a declined packet or one after which the socket is closed aborts with
            // the packet's text.
            if (typeId > DiscardedMessage.TYPE_ID) {
                return payload;
            }
            TypedPacket packet = toPacket(payload);
            if (!handler.handleMessage(packet) || socket.isClosed()) {
                throw new WrappedIOException(packet.toString());
            }
        }
    }

    private void writePacket(byte[] payload) throws IOException {
        // Compression runs on the payload before padding and MAC.
        payload = encryptor.filter == null ? payload : encryptor.filter.process(payload);
        int blockSize = Math.max(8, encryptor.cipher == null ? 0 : encryptor.cipher.getBlockSize());
        // Padding makes length field, padding byte, payload and padding a multiple of the block: a
        // 20-byte payload with 8-byte blocks gives 25, padding 7, packet 32; a 24-byte payload
        // gives padding 3, raised to 11, packet 40.
        int padding = blockSize - (5 + payload.length) % blockSize;
        if (padding < MIN_PADDING) {
            padding += blockSize;
        }
        byte[] packet = new byte[5 + payload.length + padding];
        // The length field counts everything after itself.
        UInt32.writeIntAt(packet.length - 4, packet, 0);
        packet[4] = (byte) padding;
        System.arraycopy(payload, 0, packet, 5, payload.length);
        byte[] paddingBytes = new byte[padding];
        random.nextBytes(paddingBytes);
        System.arraycopy(paddingBytes, 0, packet, 5 + payload.length, padding);
        byte[] mac = null;
        if (encryptor.mac != null) {
            // The MAC covers the 4-byte sequence number and the unencrypted packet, so it is
            // computed before encryption.
            encryptor.mac.update(sequenceBytes(encryptor.sequence));
            mac = encryptor.mac.doFinal(packet);
        }
        if (encryptor.cipher != null) {
            // update, not doFinal, so the cipher carries its state from packet to packet.
            packet = encryptor.cipher.update(packet);
        }
        out.write(packet);
        if (mac != null) {
            out.write(mac);
        }
        out.flush();
        // The packet number wraps to 0 after 2^32 - 1.
        encryptor.sequence = (encryptor.sequence + 1) & 0xffffffffL;
    }

    private byte[] readPacket() throws IOException {
        DataInputStream data = new DataInputStream(in);
        int blockSize = Math.max(8, decryptor.cipher == null ? 0 : decryptor.cipher.getBlockSize());
        // One block is read and decrypted first to learn the length field.
        byte[] first = new byte[blockSize];
        data.readFully(first);
        if (decryptor.cipher != null) {
            first = decryptor.cipher.update(first);
        }
        int length = UInt32.readIntAt(first, 0);
        // The length must cover at least the rest of the first block and make the whole packet a
        // multiple of the block: with 8-byte blocks, 28 passes (32 in all) while 30 fails.
        if (length < blockSize - 4 || length > MAX_PACKET || (length + 4) % blockSize != 0) {
            throw new WrappedIOException(Integer.toString(length));
        }
        byte[] packet = new byte[length + 4];
        System.arraycopy(first, 0, packet, 0, blockSize);
        data.readFully(packet, blockSize, packet.length - blockSize);
        // The first block was decrypted already, so only the rest is decrypted and copied after
        // it.
        if (decryptor.cipher != null && packet.length > blockSize) {
            byte[] rest = decryptor.cipher.update(packet, blockSize, packet.length - blockSize);
            System.arraycopy(rest, 0, packet, blockSize, rest.length);
        }
        if (decryptor.mac != null) {
            // The MAC follows the packet unencrypted and is checked against the decrypted packet
            // with this direction's sequence number.
            byte[] received = new byte[decryptor.mac.getMacLength()];
            data.readFully(received);
            decryptor.mac.update(sequenceBytes(decryptor.sequence));
            if (!MessageDigest.isEqual(received, decryptor.mac.doFinal(packet))) {
                throw new WrappedIOException(Long.toString(decryptor.sequence));
            }
        }
        // The number advances only after the MAC check passes.
        decryptor.sequence = (decryptor.sequence + 1) & 0xffffffffL;
        int padding = packet[4] & 0xff;
        // Payload is the length minus the padding byte and the padding: length 28 with padding 7
        // gives 20 bytes.
        byte[] payload = new byte[length - 1 - padding];
        if (payload.length == 0) {
            throw new WrappedIOException(Integer.toString(padding));
        }
        System.arraycopy(packet, 5, payload, 0, payload.length);
        // Expansion runs last, after padding is stripped.
        return decryptor.filter == null ? payload : decryptor.filter.process(payload);
    }

    private static byte[] sequenceBytes(long sequence) {
        byte[] bytes = new byte[4];
        UInt32.writeIntAt((int) sequence, bytes, 0);
        return bytes;
    }

    // ---- parameters of the key exchange -----------------------------------------------------

    public HostKeyVerifier getHostKeyVerifier() {
        return logSettings.getListener();
    }

    public Socket getSocket() {
        return socket;
    }

    /** The exchange hash of the first key exchange, which user authentication signs. */
    public byte[] getSessionId() {
        // Null until the first exchangeKeys has run.
        return sessionId;
    }

    public AlgorithmNegotiation getNegotiation() {
        return negotiation;
    }

    public String getClientVersion() {
        // The version strings come from the subclass's headers.
        return getLocalHeader().toString();
    }

    public String getServerVersion() {
        return getRemoteHeader().toString();
    }

    public void close() {
        // An error while closing is ignored; the socket is given up anyway.
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * The algorithms that one direction of the transport's packets runs through, and the
     * direction's packet number.
     */
    protected static final class PacketState {

        /**
         * A null filter, cipher or MAC is skipped, as for packets before the first key exchange;
         * sequence counts packets from the start in either case.
         */
        private TransformFilter filter;
        private Cipher cipher;
        private Mac mac;
        private long sequence;

        public void setFilter(TransformFilter filter) {
            this.filter = filter;
        }

        public void setCipher(Cipher cipher) {
            this.cipher = cipher;
        }

        public void setMac(Mac mac) {
            this.mac = mac;
        }
    }
}
