/*
 * Exercises the key exchange building blocks one at a time, without opening a connection.
 * KeyExchangeCodec writes and reads a key exchange init packet. AlgorithmNegotiation and
 * AlgorithmSelector pick common algorithms from two offers or throw when there are none.
 * DhExchangeBase computes the Diffie-Hellman shared secret from one side's private exponent and
 * the other side's public value. The sessions are ByteSession instances built with a null
 * connection. The Diffie-Hellman key pairs come from the JDK's DH generator over the test's prime
 * with generator 2.
 */
package com.elrorio.inet;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.NoSuchElementException;

import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;

import org.junit.jupiter.api.Test;

/**
 * The parts that the key exchange rests on: the key exchange init packet, the agreement on
 * algorithms, and the Diffie-Hellman shared secret.
 */
class KeyExchangeTest
{
    /** The test's own group (RFC 2409's second Oakley group): the code's default prime is a hidden string. */
    static final BigInteger GROUP_PRIME = new BigInteger(
            "FFFFFFFFFFFFFFFFC90FDAA22168C234C4C6628B80DC1CD129024E088A67CC74020BBEA63B139B22514A08798E3404DD"
          + "EF9519B3CD3A431B302B0A6DF25F14374FE1356D6D51C245E485B576625E7EC6F44C42E9A637ED6B0BFF5CB6F406B7ED"
          + "EE386BFB5A899FA5AE9F24117C4B1FE649286651ECE65381FFFFFFFFFFFFFFFF", 16);

    /**
     * The names are listed in reverse alphabetical order, so the wire check can show that the
     * codec keeps the given order instead of sorting.
     */
    private static final String[] KEX = {"kex-b", "kex-a"};

    /**
     * Builds an init packet from the given key exchange and cipher lists, with one host key name,
     * one MAC name and "none" compression. It also passes two empty lists, false and 0L. The same
     * cipher list fills both directions.
     */
    private static KeyExchangeCommand kexInit(Session session, String[] kex, String[] ciphers)
    {
        String[] none = new String[0];
        return new KeyExchangeCommand(session, kex, new String[]{"host-a"}, ciphers, ciphers,
                new String[]{"mac-a"}, new String[]{"mac-a"}, new String[]{"none"}, new String[]{"none"},
                none, none, false, 0L);
    }

    @Test
    void keyExchangeInitIsWrittenInWireOrderAndReadBack() throws Exception
    {
        Session session = new PacketCodec2Test.ByteSession(null);
        KeyExchangeCodec codec = new KeyExchangeCodec();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        codec.write(kexInit(session, KEX, new String[]{"c1", "c2"}), out);

        DataInputStream in = new DataInputStream(new ByteArrayInputStream(out.toByteArray()));
        // Skipping BLOCK_SIZE bytes brings the stream to the first name list, which is a four-byte
        // length followed by the names in US-ASCII.
        in.skipBytes(KeyExchangeCommand.BLOCK_SIZE);
        byte[] first = new byte[in.readInt()];
        in.readFully(first);
        // The first list is the key exchange list, joined with commas in the order given.
        assertEquals("kex-b,kex-a", new String(first, "US-ASCII"));

        KeyExchangeCommand read = (KeyExchangeCommand) codec.read(session, new ByteArrayInputStream(out.toByteArray()));
        // Once read back, getPrimeStrings returns the key exchange names, getPublicKeyBStrings
        // returns the cipher list, and getIvStrings returns one of the empty lists as an empty
        // array, not null.
        assertArrayEquals(KEX, read.getPrimeStrings());
        assertArrayEquals(new String[]{"c1", "c2"}, read.getPublicKeyBStrings());
        assertArrayEquals(new String[0], read.getIvStrings());
    }

    /**
     * Builds an AlgorithmList with one key exchange name, the given ciphers in both directions,
     * and one host key, MAC and compression name each. No language list is set.
     */
    private static AlgorithmList offer(String kex, String[] ciphers)
    {
        AlgorithmList list = new AlgorithmList();
        list.setKexAlgorithms(new AlgorithmSelector(new String[]{kex}));
        list.setServerHostKeyAlgorithms(new AlgorithmSelector(new String[]{"host-a"}));
        list.setClientServerEncryptionAlgorithms(new AlgorithmSelector(ciphers));
        list.setServerClientEncryptionAlgorithms(new AlgorithmSelector(ciphers));
        list.setClientServerMacAlgorithms(new AlgorithmSelector(new String[]{"mac-a"}));
        list.setServerClientMacAlgorithms(new AlgorithmSelector(new String[]{"mac-a"}));
        list.setClientServerCompressionAlgorithms(new AlgorithmSelector(new String[]{"none"}));
        list.setServerClientCompressionAlgorithms(new AlgorithmSelector(new String[]{"none"}));
        return list;
    }

    @Test
    void negotiationTakesTheClientsFirstChoiceThatTheServerHas() throws Exception
    {
        // Walking the first offer c, b, a: c is missing from the second offer and b is there, so b
        // wins even though the second offer lists a first.
        AlgorithmNegotiation negotiation = new AlgorithmNegotiation(offer("kex-a", new String[]{"c", "b", "a"}),
                offer("kex-a", new String[]{"a", "b"}));
        assertEquals("b", negotiation.getClientServerEncryption());
        assertEquals("kex-a", negotiation.getKexAlgorithm());
        // No language list was set on either side, and the negotiated language comes back as an
        // empty string rather than null or an exception.
        assertEquals("", negotiation.getClientServerLanguage());
    }

    @Test
    void negotiationFailsWithoutACommonAlgorithm()
    {
        // The ciphers c and x have nothing in common, so the constructor throws
        // WrappedIOException.
        assertThrows(WrappedIOException.class, () -> new AlgorithmNegotiation(offer("kex-a", new String[]{"c"}),
                offer("kex-a", new String[]{"x"})));
        // Used on its own, selectCommon reports the lack of a match as NoSuchElementException.
        assertThrows(NoSuchElementException.class, () -> new AlgorithmSelector(new String[]{"c"})
                .selectCommon(new AlgorithmSelector(new String[0])));
        // the server's own agreement
        assertThrows(IllegalArgumentException.class, () -> new EventDispatcher(new Class[0])
                .findMatch(new String[]{"c"}, new String[]{"x"}, true));
    }

    @Test
    void bothSidesComputeTheSameSharedSecret() throws Exception
    {
        // The prime, generator 2 and SHA-1 are passed in, and register is left empty because the
        // test calls computeSharedSecret directly, without a session.
        DhExchangeBase exchange = new DhExchangeBase(GROUP_PRIME, BigInteger.valueOf(2), "SHA-1")
        {
            protected void register(Session session)
            {
            }
        };
        // its own key pairs stop at the key algorithm's hidden name (the client's exchange's, which fails
        // to load at its hidden prime): the test makes the two ends' pairs itself
        assertThrows(LinkageError.class, exchange::generateKeyPair);
        // Both pairs come from the same group, which the agreement needs: a's exponent with b's
        // public value must equal b's exponent with a's public value.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("DH");
        generator.initialize(new DHParameterSpec(GROUP_PRIME, BigInteger.valueOf(2)));
        KeyPair a = generator.generateKeyPair();
        KeyPair b = generator.generateKeyPair();
        BigInteger ya = ((DHPublicKey) a.getPublic()).getY();
        BigInteger yb = ((DHPublicKey) b.getPublic()).getY();
        // Each side combines its own private exponent with the other side's public value. The
        // results match because both equal 2 raised to xa times xb, modulo the prime.
        byte[] secretA = exchange.computeSharedSecret(((DHPrivateKey) a.getPrivate()).getX(), yb);
        byte[] secretB = exchange.computeSharedSecret(((DHPrivateKey) b.getPrivate()).getX(), ya);
        assertArrayEquals(secretA, secretB);
        // The secret comes back already framed: its first four bytes hold the length of the rest,
        // as SSH encodes a multiple-precision integer. So the value read equals the array length
        // minus 4.
        assertEquals(secretA.length - 4, new DataInputStream(new ByteArrayInputStream(secretA)).readInt());
    }
}
