package com.elrorio.inet;

/**
 * A 32-bit number and its four bytes, most significant first.
 */
public class IntBytes
{
    private int value;

    public void setValue(int value)
    {
        this.value = value;
    }

    public byte[] toBytes()
    {
        // Example: 258 gives {0, 0, 1, 2}; each cast keeps only the low eight bits.
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }
}
