package com.elrorio.inet;

/**
 * {@link MacFactory} of the MAC that adds nothing to the packets.
 */
public class DefaultMac implements MacFactory
{
    /**
     * No key bytes are needed, so key derivation makes none for this MAC.
     */
    public int getMacKeyLength()
    {
        return 0;
    }

    /**
     * The key is ignored; every call returns a new MAC that adds nothing.
     */
    public PacketMac createMac(byte[] key)
    {
        return new NullMac2();
    }
}
