package com.elrorio.inet;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.math.BigInteger;
import java.util.NoSuchElementException;

import org.junit.jupiter.api.Test;

/**
 * The parts that the key exchange rests on: the key exchange init packet, the agreement on
 * algorithms, and where the Diffie-Hellman exchange stops.
 */
class KeyExchangeTest
{
    private static final String[] KEX = {"kex-b", "kex-a"};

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
        in.skipBytes(KeyExchangeCommand.BLOCK_SIZE);
        byte[] first = new byte[in.readInt()];
        in.readFully(first);
        assertEquals("kex-b,kex-a", new String(first, "US-ASCII"));

        KeyExchangeCommand read = (KeyExchangeCommand) codec.read(session, new ByteArrayInputStream(out.toByteArray()));
        assertArrayEquals(KEX, read.getPrimeStrings());
        assertArrayEquals(new String[]{"c1", "c2"}, read.getPublicKeyBStrings());
        assertArrayEquals(new String[0], read.getIvStrings());
    }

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
        AlgorithmNegotiation negotiation = new AlgorithmNegotiation(offer("kex-a", new String[]{"c", "b", "a"}),
                offer("kex-a", new String[]{"a", "b"}));
        assertEquals("b", negotiation.getClientServerEncryption());
        assertEquals("kex-a", negotiation.getKexAlgorithm());
        assertEquals("", negotiation.getClientServerLanguage());
    }

    @Test
    void negotiationFailsWithoutACommonAlgorithm()
    {
        assertThrows(WrappedIOException.class, () -> new AlgorithmNegotiation(offer("kex-a", new String[]{"c"}),
                offer("kex-a", new String[]{"x"})));
        assertThrows(NoSuchElementException.class, () -> new AlgorithmSelector(new String[]{"c"})
                .selectCommon(new AlgorithmSelector(new String[0])));
        // the server's own agreement
        assertThrows(IllegalArgumentException.class, () -> new EventDispatcher(new Class[0])
                .findMatch(new String[]{"c"}, new String[]{"x"}, true));
    }

    // The server's Diffie-Hellman exchange takes its group's prime and key algorithm from the
    // client's, DhKeyExchange, whose prime is a hidden (empty) number: neither class can load.
    @Test
    void theServersDiffieHellmanExchangeStopsLoadingAtTheHiddenPrime()
    {
        assertThrows(LinkageError.class, () -> new DiffieHellmanExchange(BigInteger.TWO, BigInteger.TWO, "SHA-1"));
    }
}
