/*
 * Answers a peer's Diffie-Hellman public value, which arrives as a BigIntegerCommand on a Session.
 * handle checks the value, generates a key pair and computes the shared secret. It then fetches
 * the host key pair and its encoding, hashes the exchange, signs the hash, sends the key data and
 * publishes the session keys. After the value check, the listener unbinds itself and marks the
 * command handled in every case. modulus, logger, hashAlgorithm and the key helpers come from
 * DhExchangeBase.
 */
package com.elrorio.inet;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.util.logging.Level;

import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;

public class DiffieHellmanExchange extends DhExchangeBase implements BigIntegerCommandListener {

    private static final String[] strings = new String[] {decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars(""))};

    public DiffieHellmanExchange(BigInteger h, BigInteger g, String hashAlg) {
        super(h, g, hashAlg);
    }

    public void handle(BigIntegerCommand e) {
        Session connection = e.getSession();
        BigInteger e2 = e.getBigInteger();

        // Accepts only values from 2 to modulus-1. For example, with modulus 23 both 1 and 23 are
        // rejected. This path disconnects with code 11 and returns before the try, so the listener
        // stays bound.
        if (e2.compareTo(BigInteger.ONE) <= 0 || e2.compareTo(modulus) >= 0) {
            logger.log(Level.WARNING, strings[2], e2);
            disconnect(connection, 11, strings[2]);
            e.setHandled();
            return;
        }

        try {
            KeyPair kp = generateKeyPair();
            DHPublicKey yKey = (DHPublicKey)kp.getPublic();
            byte[] k = computeSharedSecret(((DHPrivateKey)kp.getPrivate()).getX(), e2);
            // The steps depend on each other: the host key pair must exist before its encoding is
            // sent, the encoding feeds the hash, and the hash is what gets signed.
            KeyPair spKeyPair = new KeyPairEvent(connection).process().getKeyPair();
            byte[] hostKey = new PublicKeyResponse(connection, spKeyPair.getPublic()).dispatch().getData();
            // The own public value is converted with BigInteger.toByteArray, a two's-complement
            // big-endian form that may carry a leading zero byte. The same conversion is sent in
            // KeyDataEvent, so the hashed bytes and the sent bytes match.
            byte[] h = computeSessionHash(connection, hostKey, k, yKey.getY().toByteArray(), e.getBytes());
            PrivateKey spk = spKeyPair.getPrivate();
            byte[] signature = new SignRequestEvent(connection, spk, h).dispatch().getSignature();

            new KeyDataEvent(connection, hostKey, yKey.getY().toByteArray(), signature).dispatch();

            new SessionKeysEvent(connection, k, h, new MessageDigestHash(hashAlgorithm)).dispatch();
        } catch (Throwable ex) {
            logger.log(Level.WARNING, strings[3], ex);
            disconnect(connection, 11, strings[1]);
        } finally {
            // Runs on success and on failure once the try is entered, so the listener handles at
            // most one validated value per registration.
            connection.unbind(BigIntegerCommand.class, this);
            e.setHandled();
        }
    }

    @Override
    protected void register(Session connection) {
        connection.bind(BigIntegerCommand.class, this);
    }

    /**
     * Builds the exchange hash input in a fixed order. First come the second version, the first
     * version, the second bytes, the first bytes and the host key, each as a BinaryData block.
     * Then the peer's value and the own value follow through LengthPrefixedIO. k is appended with
     * no framing of its own, so its encoding is exactly what computeSharedSecret returned.
     */
    private byte[] computeSessionHash(Session connection, byte[] hostKey, byte[] k, byte[] value,
            byte[] exchangeValue) throws Exception {
        ByteArrayOutputStream hashStream = new ByteArrayOutputStream();
        // Version text is encoded with the charset named by strings[0]. An unsupported name throws
        // here, and handle catches it and disconnects.
        BinaryData.writeBlock(SessionOptions.getSecondVersion(connection).toString().getBytes(strings[0]), hashStream);
        BinaryData.writeBlock(SessionOptions.getFirstVersion(connection).toString().getBytes(strings[0]), hashStream);
        BinaryData.writeBlock(SessionOptions.getSecondBytes(connection), hashStream);
        BinaryData.writeBlock(SessionOptions.getFirstBytes(connection), hashStream);
        BinaryData.writeBlock(hostKey, hashStream);
        LengthPrefixedIO.write(exchangeValue, hashStream);
        LengthPrefixedIO.write(value, hashStream);
        hashStream.write(k);

        HashFunction digest = new MessageDigestHash(hashAlgorithm);
        digest.update(hashStream.toByteArray());
        return digest.digest();
    }
    
    /**
     * XOR with 0x4F is applied only when the input has exactly one character.
     */
    private static char[] decodeChars(String s) {
        char[] ch = s.toCharArray();
        if (ch.length == 1) {
            ch[0] = (char) (ch[0] ^ 0x4F);
        }
        return ch;
    }

    /**
     * Each char is XORed with a key chosen by its index modulo 5. For example, index 8 takes the
     * case-3 key, 36.
     */
    private static String decodeString(char[] ch) {
        int l = ch.length;
        for (int i = 0; i < l; i++) {
            int k = 0;
            switch (i % 5) {
                case 0: // '\0'
                    k = 85; // 'U'
                    break;

                case 1: // '\001'
                    k = 12;
                    break;

                case 2: // '\002'
                    k = 9;
                    break;

                case 3: // '\003'
                    k = 36; // '$'
                    break;

                default:
                    k = 79; // 'O'
                    break;
            }
            ch[i] = (char) (ch[i] ^ k);
        }
        return (new String(ch)).intern();
    }
}
