/*
 * Packet type 31 with three fields in a fixed order: host key block, f as a multiple precision
 * integer, signature block. readFrom and writeTo walk that same order, so changing one means
 * changing the other.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

/**
 * The server's answer in a Diffie-Hellman key exchange: its host key, its value and its signature
 * of the exchange hash.
 */
public class DhReplyMessage extends TypedPacket {

    public static final int TYPE_ID = 31;

    private final byte[] serverHostKey;
    private final BigInteger f;
    private final byte[] signature;

    public static DhReplyMessage readFrom(InputStream in) throws IOException {
        Assert.notNull(in);
        byte[] serverHostKey = BinaryData.readBlockStrict(in);
        // f sits between the two blocks and is parsed as two's complement, so its sign comes from
        // the first byte. A positive value with a high top bit needs a leading zero byte.
        BigInteger f = new BigInteger(LengthPrefixedIO.readLengthPrefixed(in));
        return new DhReplyMessage(serverHostKey, f, BinaryData.readBlockStrict(in));
    }

    public DhReplyMessage(byte[] serverHostKey, BigInteger f, byte[] signature) {
        super(TYPE_ID);
        Assert.notNull(serverHostKey);
        Assert.notNull(f);
        Assert.notNull(signature);
        // The arrays are stored as given, and the getters return these same arrays, so a caller
        // that changes one changes this message.
        this.serverHostKey = serverHostKey;
        this.f = f;
        this.signature = signature;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        BinaryData.writeBlockChecked(serverHostKey, out);
        LengthPrefixedIO.writeMpInt(f, out);
        BinaryData.writeBlockChecked(signature, out);
    }

    public byte[] getServerHostKey() {
        return serverHostKey;
    }

    public BigInteger getF() {
        return f;
    }

    public byte[] getSignature() {
        return signature;
    }
}
