package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.spec.DHParameterSpec;

/**
 * Diffie-Hellman key exchange over a fixed group: the side that answers makes its key pair, the
 * shared secret and the exchange hash with the group and the hash algorithm given.
 */
public abstract class DhExchangeBase extends OptionRegistry implements KeyExchangeFactory, DefaultDhGroup
{
    /**
     * Prime p of the group; both key pairs and the shared secret are computed modulo it.
     */
    protected final BigInteger modulus;
    protected final BigInteger generator;
    protected final String hashAlgorithm;
    protected final Logger logger = Logger.getLogger(getClass().getName());

    /**
     * Creates the exchange.
     *
     * @param modulus       the group's prime
     * @param generator     the group's generator
     * @param hashAlgorithm digest algorithm of the exchange hash
     */
    protected DhExchangeBase(BigInteger modulus, BigInteger generator, String hashAlgorithm)
    {
        // All three are required; the key pair and secret computations use them without a further
        // check.
        Assert.notNull(modulus);
        Assert.notNull(generator);
        Assert.notNull(hashAlgorithm);
        this.modulus = modulus;
        this.generator = generator;
        this.hashAlgorithm = hashAlgorithm;
    }

    /**
     * Waits for the peer's part of the exchange on the session: its codecs, the init (30) and the
     * reply (31), and the handler.
     *
     * @param session session
     */
    public void start(Session session)
    {
        // The codecs for messages 30 and 31 are registered before the handler is bound.
        registerOptions(session, new MessageCodecSpec[] {new DhInitCodec(), new TripleBytesCodec()});
        register(session);
    }

    /**
     * Binds the handler of the peer's part of the exchange.
     *
     * @param session session
     */
    protected abstract void register(Session session);

    /**
     * Makes a key pair of the group.
     *
     * @return key pair
     * @throws GeneralSecurityException if no provider makes one
     */
    protected KeyPair generateKeyPair() throws GeneralSecurityException
    {
        // The local name hides the field, so the group's generator has to be read as
        // this.generator.
        KeyPairGenerator generator = KeyPairGenerator.getInstance(KEY_ALGORITHM);
        // The pair is made in the fixed group given to the constructor, not in a group the
        // provider chooses.
        generator.initialize(new DHParameterSpec(modulus, this.generator));
        return generator.generateKeyPair();
    }

    /**
     * Returns the shared secret of a private value and the peer's public value, encoded as a
     * multiple precision integer.
     *
     * @param privateValue own private value
     * @param peerValue    peer's public value
     * @return encoded secret
     * @throws IOException never for a byte array
     */
    protected byte[] computeSharedSecret(BigInteger privateValue, BigInteger peerValue) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The secret is peerValue^privateValue mod p. For example, with p = 23, a private value of
        // 6 and a peer value of 19, 19^6 mod 23 = 2, which is then encoded as an mpint.
        LengthPrefixedIO.writeMpInt(peerValue.modPow(privateValue, modulus), out);
        return out.toByteArray();
    }

    /**
     * Ends the session after a failed exchange.
     *
     * @param session     session
     * @param reason      disconnect reason code
     * @param description description
     */
    protected void disconnect(Session session, int reason, String description)
    {
        // The reason code only goes into the log; session.disconnect is given nothing.
        logger.log(Level.INFO, description + " (" + reason + ")");
        session.disconnect();
    }
}
