/*
 * Builds and parses the payload of a key exchange init packet: a 16-byte random cookie, ten
 * algorithm name-lists, a guess flag and a reserved number. readFrom and writeTo walk the ten
 * lists in the same fixed order, so changing one order without the other breaks the exchange.
 * writeTo emits the type number itself, but readFrom expects its caller to have consumed it
 * already. Every list starts empty, and every setter refuses null, which writeTo depends on when
 * it turns each list into text.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

/**
 * The algorithm name-lists that one side of a connection offers in its key exchange init packet,
 * with the packet's random cookie; it writes itself as the packet's payload, which the key
 * exchange hashes.
 */
public class AlgorithmList implements ProtocolWritable
{
    /**
     * writeTo writes this number first; readFrom never reads it.
     */
    public static final int TYPE_ID = 20;
    private static final int COOKIE_LENGTH = 16;

    /**
     * Filled with random bytes by the constructor; readFrom overwrites it with the peer's cookie.
     */
    private final byte[] cookie = new byte[COOKIE_LENGTH];

    public AlgorithmList()
    {
        new SecureRandom().nextBytes(cookie);
    }

    /**
     * Reads the payload of a key exchange init packet after its type number.
     */
    public static AlgorithmList readFrom(InputStream in) throws IOException
    {
        AlgorithmList list = new AlgorithmList();
        // A single read is taken at its word. Any count other than 16, whether -1 at end of stream
        // or a short read, fails with an IOException and no message.
        if (in.read(list.cookie) != COOKIE_LENGTH)
        {
            throw new IOException();
        }
        // Order matters: key exchange, host key, then encryption, MAC, compression and languages,
        // each client-to-server before server-to-client, matching writeTo.
        list.kexAlgorithms = readSelector(in);
        list.serverHostKeyAlgorithms = readSelector(in);
        list.clientServerEncryptionAlgorithms = readSelector(in);
        list.serverClientEncryptionAlgorithms = readSelector(in);
        list.clientServerMacAlgorithms = readSelector(in);
        list.serverClientMacAlgorithms = readSelector(in);
        list.clientServerCompressionAlgorithms = readSelector(in);
        list.serverClientCompressionAlgorithms = readSelector(in);
        list.clientServerLanguages = readSelector(in);
        list.serverClientLanguages = readSelector(in);
        // The guess flag and the reserved number are read only to move past them; their values are
        // dropped.
        BooleanCodec.readBit(in);
        UInt32.readUInt32Safe(in);
        return list;
    }

    /**
     * Writes the payload of a key exchange init packet: its type number, the cookie, the lists,
     * no guessed packet following and the reserved number.
     */
    public void writeTo(OutputStream out) throws IOException
    {
        // The type number comes first here. The written bytes therefore open with one more byte
        // than readFrom consumes.
        UnsignedByte.writeUnsignedByte(TYPE_ID, out);
        out.write(cookie);
        writeSelector(kexAlgorithms, out);
        writeSelector(serverHostKeyAlgorithms, out);
        writeSelector(clientServerEncryptionAlgorithms, out);
        writeSelector(serverClientEncryptionAlgorithms, out);
        writeSelector(clientServerMacAlgorithms, out);
        writeSelector(serverClientMacAlgorithms, out);
        writeSelector(clientServerCompressionAlgorithms, out);
        writeSelector(serverClientCompressionAlgorithms, out);
        writeSelector(clientServerLanguages, out);
        writeSelector(serverClientLanguages, out);
        // The guess flag is always false and the reserved number always 0.
        BooleanCodec.writeBit(false, out);
        UInt32.writeUInt32Safe(0, out);
    }

    private static AlgorithmSelector readSelector(InputStream in) throws IOException
    {
        // The block's text is split at commas into the names of one selector.
        return new AlgorithmSelector(AlgorithmSelector.readList(in));
    }

    private static void writeSelector(AlgorithmSelector selector, OutputStream out) throws IOException
    {
        // The selector's toString joins its names with commas, and the text goes out as an ASCII
        // block; for the names a and b that is the three bytes "a,b".
        AlgorithmSelector.writeBytes(selector.toString().getBytes(StandardCharsets.US_ASCII), out);
    }

    /**
     * Each list starts with no names, which writeTo sends as an empty block.
     */
    private AlgorithmSelector kexAlgorithms = new AlgorithmSelector(new String[0]);
    private AlgorithmSelector serverHostKeyAlgorithms = new AlgorithmSelector(new String[0]);
    private AlgorithmSelector clientServerEncryptionAlgorithms = new AlgorithmSelector(new String[0]);
    private AlgorithmSelector serverClientEncryptionAlgorithms = new AlgorithmSelector(new String[0]);
    private AlgorithmSelector clientServerMacAlgorithms = new AlgorithmSelector(new String[0]);
    private AlgorithmSelector serverClientMacAlgorithms = new AlgorithmSelector(new String[0]);
    private AlgorithmSelector clientServerCompressionAlgorithms = new AlgorithmSelector(new String[0]);
    private AlgorithmSelector serverClientCompressionAlgorithms = new AlgorithmSelector(new String[0]);
    private AlgorithmSelector clientServerLanguages = new AlgorithmSelector(new String[0]);
    private AlgorithmSelector serverClientLanguages = new AlgorithmSelector(new String[0]);

    public AlgorithmSelector getKexAlgorithms()
    {
        return kexAlgorithms;
    }

    public void setKexAlgorithms(AlgorithmSelector kexAlgorithms)
    {
        // Rejecting null keeps writeSelector from calling toString on a null list.
        Assert.notNull(kexAlgorithms);
        this.kexAlgorithms = kexAlgorithms;
    }

    public AlgorithmSelector getServerHostKeyAlgorithms()
    {
        return serverHostKeyAlgorithms;
    }

    public void setServerHostKeyAlgorithms(AlgorithmSelector serverHostKeyAlgorithms)
    {
        Assert.notNull(serverHostKeyAlgorithms);
        this.serverHostKeyAlgorithms = serverHostKeyAlgorithms;
    }

    public AlgorithmSelector getClientServerEncryptionAlgorithms()
    {
        return clientServerEncryptionAlgorithms;
    }

    public void setClientServerEncryptionAlgorithms(AlgorithmSelector clientServerEncryptionAlgorithms)
    {
        Assert.notNull(clientServerEncryptionAlgorithms);
        this.clientServerEncryptionAlgorithms = clientServerEncryptionAlgorithms;
    }

    public AlgorithmSelector getServerClientEncryptionAlgorithms()
    {
        return serverClientEncryptionAlgorithms;
    }

    public void setServerClientEncryptionAlgorithms(AlgorithmSelector serverClientEncryptionAlgorithms)
    {
        Assert.notNull(serverClientEncryptionAlgorithms);
        this.serverClientEncryptionAlgorithms = serverClientEncryptionAlgorithms;
    }

    public AlgorithmSelector getClientServerMacAlgorithms()
    {
        return clientServerMacAlgorithms;
    }

    public void setClientServerMacAlgorithms(AlgorithmSelector clientServerMacAlgorithms)
    {
        Assert.notNull(clientServerMacAlgorithms);
        this.clientServerMacAlgorithms = clientServerMacAlgorithms;
    }

    public AlgorithmSelector getServerClientMacAlgorithms()
    {
        return serverClientMacAlgorithms;
    }

    public void setServerClientMacAlgorithms(AlgorithmSelector serverClientMacAlgorithms)
    {
        Assert.notNull(serverClientMacAlgorithms);
        this.serverClientMacAlgorithms = serverClientMacAlgorithms;
    }

    public AlgorithmSelector getClientServerCompressionAlgorithms()
    {
        return clientServerCompressionAlgorithms;
    }

    public void setClientServerCompressionAlgorithms(AlgorithmSelector clientServerCompressionAlgorithms)
    {
        Assert.notNull(clientServerCompressionAlgorithms);
        this.clientServerCompressionAlgorithms = clientServerCompressionAlgorithms;
    }

    public AlgorithmSelector getServerClientCompressionAlgorithms()
    {
        return serverClientCompressionAlgorithms;
    }

    public void setServerClientCompressionAlgorithms(AlgorithmSelector serverClientCompressionAlgorithms)
    {
        Assert.notNull(serverClientCompressionAlgorithms);
        this.serverClientCompressionAlgorithms = serverClientCompressionAlgorithms;
    }

    public AlgorithmSelector getClientServerLnguages()
    {
        // readFrom fills this from the ninth list of the packet.
        return clientServerLanguages;
    }

    public void setClientServerLnguages(AlgorithmSelector clientServerLanguages)
    {
        // Like every setter here, this refuses null so writeTo can always serialise the field.
        Assert.notNull(clientServerLanguages);
        this.clientServerLanguages = clientServerLanguages;
    }

    public AlgorithmSelector getServerClientLanguages()
    {
        // This is the tenth and last list read and written.
        return serverClientLanguages;
    }

    public void setServerClientLanguages(AlgorithmSelector serverClientLanguages)
    {
        Assert.notNull(serverClientLanguages);
        this.serverClientLanguages = serverClientLanguages;
    }
}
