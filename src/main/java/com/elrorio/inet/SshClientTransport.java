/*
 * Client transport over a Socket. The constructor runs the identification exchange and then the
 * key exchange before returning, so a new instance has already gone through both. The overridden
 * hooks build the AlgorithmNegotiation, run the negotiated key exchange, and set filter, cipher
 * and MAC on encryptor and decryptor. sendText sends a ServiceNameMessage and requires the next
 * received message to be a ResponseCommand.
 */
package com.elrorio.inet;

import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.net.Socket;

import javax.crypto.Cipher;
import javax.crypto.Mac;

public class SshClientTransport extends TransportBase {

    /**
     * Taken from logSettings.isTrace() and passed as the first argument of kx.exchange.
     */
    protected final boolean incomingStream;

    private static final String strings = decodeString(decodeChars(""));

    public SshClientTransport(ConnectionParameters connectionParameters, LogSettings logSettings) throws IOException {
        this(connectionParameters.createSocket(), logSettings, connectionParameters.getConnectionTimeout());
    }

    protected SshClientTransport(Socket socket, LogSettings logSettings, int connectionTimeout)
        throws IOException {
        super(socket, logSettings);
        this.incomingStream = logSettings.isTrace();
        // Assigned before exchangeIdentification, so the timeout is already set when both
        // exchanges run.
        timeout = connectionTimeout;
        exchangeIdentification();
        exchangeKeys();
    }

    @Override
    public MessageHeader getLocalHeader() {
        return localHeader;
    }

    @Override
    public MessageHeader getRemoteHeader() {
        return remoteHeader;
    }

    public String getIdentifier() {
        return remoteHeader.getTarget();
    }

    public void sendText(String msg) throws IOException {
        Assert.notNull(msg);

        ServiceNameMessage nameMsg = new ServiceNameMessage(msg);
        // Holding encryptor and then decryptor keeps other threads from sending or receiving
        // between this request and its reply. Any other code that takes both locks must take them
        // in the same order to avoid deadlock.
        synchronized (encryptor) {
            synchronized (decryptor) {
                sendMessage(nameMsg);
                verifyReply(receiveMessage());
            }
        }
    }

    protected void verifyReply(TypedPacket message) throws WrappedIOException {
        // Anything that is not a ResponseCommand, including null, throws, and the message is
        // appended to strings.
        if (!(message instanceof ResponseCommand)) {
            throw new WrappedIOException(strings + message);
        }
    }

    @Override
    protected AlgorithmNegotiation createSessionKeys(AlgorithmList clientAlgoritms, AlgorithmList serverAlgorithms)
        throws WrappedIOException {
        return new AlgorithmNegotiation(clientAlgoritms, serverAlgorithms);
    }

    @Override
    protected KeyExchangeResult createAlgorithms() throws IOException {
        // The factory's createHostKey builds the KeyExchange for the negotiated kex algorithm, and
        // createCompression builds the HostKeyAlgorithm for the server host key algorithm.
        KeyExchange kx = algorithmFactory.createHostKey(negotiation.getKexAlgorithm(), this);

        HostKeyAlgorithm hostKey = algorithmFactory.createCompression(negotiation.getServerHostKeyAlgorithm());

        return kx.exchange(incomingStream, hostKey);
    }

    @Override
    protected void initEncryption(KeyExchangeResult algorithms) throws WrappedIOException {
        // The outgoing side uses the client-to-server compression and direction 2, while
        // initDecryption uses server-to-client and direction 1.
        TransformFilter macFilter = algorithmFactory.createKex(negotiation.getClientServerCompression(), 2);
        Cipher encryptCipher = createEncryptCipher(algorithms, 2);
        Mac encryptMac = createEncryptMac(algorithms);
        encryptor.setFilter(macFilter);
        encryptor.setCipher(encryptCipher);
        encryptor.setMac(encryptMac);
    }

    @Override
    protected void initDecryption(KeyExchangeResult algorithms) throws WrappedIOException {
        // Mirrors initEncryption for the incoming stream and sets filter, cipher and MAC on
        // decryptor in the same order.
        TransformFilter macFilter = algorithmFactory.createKex(negotiation.getServerClientCompression(), 1);
        Cipher decryptCipher = createDecryptCipher(algorithms, 1);
        Mac decryptMac = createDecryptMac(algorithms);
        decryptor.setFilter(macFilter);
        decryptor.setCipher(decryptCipher);
        decryptor.setMac(decryptMac);
    }

    /**
     * A one-character input is XORed with 0x24, and other lengths pass through.
     */
    private static char[] decodeChars(String s) {
        char[] ch = s.toCharArray();
        if (ch.length == 1) {
            ch[0] = (char) (ch[0] ^ 0x24);
        }
        return ch;
    }

    /**
     * Each char is XORed with a key chosen by its index modulo 5. For example, index 2 uses 15.
     */
    private static String decodeString(char[] ch) {
        int l = ch.length;
        for (int i = 0; i < l; i++) {
            int k = 0;
            switch (i % 5) {
                case 0: // '\0'
                    k = 72; // 'H'
                    break;

                case 1: // '\001'
                    k = 17;
                    break;

                case 2: // '\002'
                    k = 15;
                    break;

                case 3: // '\003'
                    k = 62; // '>'
                    break;

                default:
                    k = 36; // '$'
                    break;
            }
            ch[i] = (char) (ch[i] ^ k);
        }
        return (new String(ch)).intern();
    }
}
