package com.elrorio.inet;

import com.elrorio.util.Assert;

/**
 * An address of a data connection as a command carries it: the address
 * family, the bytes of the address and the port.
 * {@link MessageCodec3} writes and reads it as text.
 */
public class TaggedBytes {

    private final byte[] bytes;
    private final int value;
    private final ProtocolTag tag;

    /**
     * Creates the address.
     * @param bytes the bytes of the address
     * @param value the port
     * @param tag the address family
     */
    public TaggedBytes(byte[] bytes, int value, ProtocolTag tag) {
        Assert.notNull(bytes);
        Assert.notNull(tag);
        // The array is kept as given, not copied. Later changes to it change this address, and
        // getBytes returns the same array.
        this.bytes = bytes;
        // The port is stored without a range check.
        this.value = value;
        this.tag = tag;
    }

    /**
     * Returns the bytes of the address.
     * @return the bytes
     */
    public byte[] getBytes() {
        return bytes;
    }

    /**
     * Returns the port.
     * @return the port
     */
    public int getValue() {
        return value;
    }

    /**
     * Returns the address family.
     * @return the family
     */
    public ProtocolTag getTag() {
        return tag;
    }
}
