package com.elrorio.inet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.KeyPair;
import java.security.interfaces.RSAPublicKey;

/**
 * The user authentication step by public key: signs the session's identifier and the request with
 * the private key of the connection's key pair ({@code getKeyExchange()}) and sends the request with
 * the public key and the signature, as the server's {@link KeyExchangeHandler} checks it (an RSA key
 * by {@link SecondaryHostKeyAlgorithm}, a DSA key by {@link PrimaryHostKeyAlgorithm}).
 */
public class KeyExchangeTask extends RequestTask {

    /**
     * The name of the method in the user authentication request: empty, like the other steps' hidden
     * method names.
     */
    public static final String METHOD = "";

    public KeyExchangeTask() {
    }

    public KeyExchangeTask(KeyExchangeTask other) {
        super(other);
    }

    @Override
    public Object clone() {
        return new KeyExchangeTask(this);
    }

    @Override
    protected void execute() throws Exception {
        // Exactly one response is read and checked for the request sent.
        channel.send(buildRequest());
        checkResponse(readResponse());
    }

    private TypedPacket buildRequest() throws IOException {
        KeyPair pair = connection.getKeyExchange();
        // An RSA public key selects SecondaryHostKeyAlgorithm; any other key is taken to be DSA.
        HostKeyAlgorithm algorithm = pair.getPublic() instanceof RSAPublicKey
                ? new SecondaryHostKeyAlgorithm() : new PrimaryHostKeyAlgorithm();
        byte[] key = algorithm.encodeHostKey(pair.getPublic());
        // The key type is the first length-prefixed block of the encoded key.
        byte[] keyType = BinaryData.readBlockStrict(new ByteArrayInputStream(key));

        ByteArrayOutputStream data = new ByteArrayOutputStream();
        BooleanCodec.writeBit(true, data);
        BinaryData.writeBlock(keyType, data);
        BinaryData.writeBlock(key, data);
        // signed: the session's identifier, then the request as the packet itself writes it
        ByteArrayOutputStream signed = new ByteArrayOutputStream();
        BinaryData.writeBlock(channel.getSessionId(), signed);
        // The signed bytes must be made before the signature is appended to data, so they hold the
        // request without it.
        new AuthRequestPacket(connection.getUserName(), name, METHOD, data.toByteArray()).writeTo(signed);
        BinaryData.writeBlock(algorithm.sign(signed.toByteArray(), pair.getPrivate()), data);
        // The packet sent is the signed request plus the signature block at the end.
        return new AuthRequestPacket(connection.getUserName(), name, METHOD, data.toByteArray());
    }
}
