package com.elrorio.inet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;

/**
 * Two ends of the client's transport agree on algorithms, take the keys of a key exchange in use,
 * and exchange keys again over the encrypted, authenticated packets. The algorithm names and the
 * key exchange's result are the test's own, handed to the registry's own calls.
 */
class TransportBaseTest
{
    static class End extends TransportBase
    {
        private final boolean client;

        End(Socket socket, boolean client) throws IOException
        {
            super(socket, settings());
            this.client = client;
        }

        private static LogSettings settings()
        {
            LogSettings settings = new LogSettings();
            AlgorithmRegistry registry = settings.getHandler();
            registry.addKex("c-none", IdentityFilter.class);
            registry.setKex("c-none");
            registry.addHostKey("kex-a", DhKeyExchange.class);
            registry.setHostKey("kex-a");
            registry.addCompression("host-rsa", SecondaryHostKeyAlgorithm.class);
            registry.setCompression("host-rsa");
            registry.addCipher("aes-a", "AES/CBC/NoPadding", 16);
            registry.setCipher("aes-a");
            registry.addMac("mac-a", "HmacSHA1", 20);
            registry.setMac("mac-a");
            return settings;
        }

        public MessageHeader getLocalHeader()
        {
            return null;
        }

        public MessageHeader getRemoteHeader()
        {
            return null;
        }

        protected AlgorithmNegotiation createSessionKeys(AlgorithmList local, AlgorithmList remote) throws IOException
        {
            return client ? new AlgorithmNegotiation(local, remote) : new AlgorithmNegotiation(remote, local);
        }

        protected KeyExchangeResult createAlgorithms() throws IOException
        {
            try
            {
                return new KeyExchangeResult(new byte[]{0, 0, 0, 1, 42}, new byte[20], MessageDigest.getInstance("SHA-1"));
            }
            catch (Exception e)
            {
                throw new IOException(e);
            }
        }

        protected void initEncryption(KeyExchangeResult result) throws IOException
        {
            int direction = client ? OUTGOING : 1;
            encryptor.setCipher(createEncryptCipher(result, direction));
            encryptor.setMac(client ? createEncryptMac(result) : createDecryptMac(result));
        }

        protected void initDecryption(KeyExchangeResult result) throws IOException
        {
            int direction = client ? 1 : OUTGOING;
            decryptor.setCipher(createDecryptCipher(result, direction));
            decryptor.setMac(client ? createDecryptMac(result) : createEncryptMac(result));
        }
    }

    @Test
    void bothEndsTakeTheNewKeysAndExchangeKeysAgainEncrypted() throws Exception
    {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try (ServerSocket listener = new ServerSocket(0))
        {
            Socket clientSocket = new Socket("127.0.0.1", listener.getLocalPort());
            clientSocket.setSoTimeout(20000);
            End server = new End(listener.accept(), false);
            End client = new End(clientSocket, true);
            Future<?> serverSide = executor.submit(() -> {
                try
                {
                    server.exchangeKeys();
                    server.exchangeKeys();
                }
                finally
                {
                    server.close();
                }
                return null;
            });
            client.exchangeKeys();
            client.exchangeKeys();
            serverSide.get();
            assertEquals("aes-a", client.getNegotiation().getClientServerEncryption());
            assertEquals("mac-a", server.getNegotiation().getServerClientMac());
            client.close();
        }
        finally
        {
            executor.shutdownNow();
        }
    }

    /**
     * Removing the selected algorithm of a kind (here the built-in one under its hidden, empty name,
     * selected as it was added first) selects one that stays: it is listed and made.
     */
    @Test
    void removingTheSelectedAlgorithmSelectsOneThatStays() throws Exception
    {
        AlgorithmRegistry registry = new AlgorithmRegistry();
        registry.addKex("c-none", IdentityFilter.class);
        registry.addMac("mac-a", "HmacSHA1", 20);
        registry.removeKex("");
        registry.removeMac("");
        assertEquals("c-none", registry.listKexs().toString());
        assertNotNull(registry.createKex(registry.getKex(), 1));
        assertEquals("mac-a", registry.listMacs().toString());
    }

    /** A socket of the test: the bytes it reads, and where its writes go. */
    private static Socket over(byte[] in, OutputStream out)
    {
        return new Socket()
        {
            public InputStream getInputStream()
            {
                return new ByteArrayInputStream(in);
            }

            public OutputStream getOutputStream()
            {
                return out;
            }
        };
    }

    /** A server end that checks the MAC of what it reads, reading the client's key exchange init. */
    private static End readKexInit(byte[] packet) throws IOException
    {
        End server = new End(over(packet, new ByteArrayOutputStream()), false);
        server.decryptor.setMac(server.algorithmFactory.createMac("mac-a", new byte[20]));
        assertThrows(IOException.class, server::exchangeKeys);
        return server;
    }

    @Test
    void aPacketChangedOnTheWayIsRefused() throws Exception
    {
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        End client = new End(over(new byte[0], wire), true);
        client.encryptor.setMac(client.algorithmFactory.createMac("mac-a", new byte[20]));
        assertThrows(IOException.class, client::exchangeKeys);
        byte[] packet = wire.toByteArray();

        // as sent, the server agrees on algorithms (then runs out of bytes); a changed cookie byte is refused
        assertNotNull(readKexInit(packet).getNegotiation());
        packet[6] ^= 1;
        assertNull(readKexInit(packet).getNegotiation());
    }
    /**
     * A client's session channel stops opening at its channel type, the server's session channel type
     * (ChannelWindowPacket's hidden name), whose class encodes it with a hidden charset while it loads.
     */
    @Test
    void theSessionChannelStopsAtItsHiddenType() throws Exception
    {
        // the transport as it is after its key exchange (which the test leaves out)
        SshClientTransport client = new SshClientTransport(over(new byte[0], new ByteArrayOutputStream()),
                new LogSettings(), 0)
        {
            protected void exchangeIdentification()
            {
            }

            protected void exchangeKeys()
            {
            }
        };
        assertThrows(LinkageError.class, () -> new SessionManager(client, new SessionSettings()).openChannel(1000, 100));
    }
}
