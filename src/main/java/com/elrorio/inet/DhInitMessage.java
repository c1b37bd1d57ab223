/*
 * Holds the client's Diffie-Hellman value e as packet type 30. writeTo writes the type through the
 * superclass and then e as a multiple precision integer, and readFrom parses it back in the same
 * order.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

/**
 * The client's Diffie-Hellman value of a key exchange.
 */
public class DhInitMessage extends TypedPacket {

    public static final int TYPE_ID = 30;

    private final BigInteger e;

    public static DhInitMessage readFrom(InputStream in) throws IOException {
        Assert.notNull(in);
        // BigInteger(byte[]) reads big-endian two's complement, so a positive value whose top bit
        // is set needs a leading zero byte.
        return new DhInitMessage(new BigInteger(LengthPrefixedIO.readLengthPrefixed(in)));
    }

    public DhInitMessage(BigInteger e) {
        super(TYPE_ID);
        Assert.notNull(e);
        this.e = e;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        LengthPrefixedIO.writeMpInt(e, out);
    }

    public BigInteger getE() {
        return e;
    }
}
