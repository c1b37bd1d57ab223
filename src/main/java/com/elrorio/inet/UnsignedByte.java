/*
 * Holds an immutable integer in the range 0 to 255, enforced by the constructor. It also offers
 * static stream helpers. readUnsignedByte and writeUnsignedByte mask to eight bits, while readByte
 * and writeByte pass values through unchanged. equals, hashCode and compareTo all work on the
 * stored int alone, so two instances with the same value are interchangeable.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Immutable representation of an unsigned <code>byte</code>.
 */
public final class UnsignedByte implements Comparable
{
    public static final int MIN = 0;
    public static final int MAX = 255;
    public static final int ONE = 1;

    /**
     * Used as the start of the constructor's range error message, with the rejected value
     * appended.
     */
    private static final String text = decryptString(xorChars(""));

    // First step of decoding an obfuscated string constant.
    private static char[] xorChars(String text) {
        char[] chars = text.toCharArray();
        // Only a one-character input gets this extra XOR with 0x75.
        if (chars.length == 1) chars[0] ^= 0x75;
        return chars;
    }

    // Second step of decoding an obfuscated string constant.
    private static String decryptString(char[] chars) {
        for (int i = 0, count = chars.length; i < count; i++) {
            char ch = chars[i];
            switch (i % 5) {
                case (0):
                    ch ^= 'B';
                    break;
                case (1):
                    ch ^= 'o';
                    break;
                case (2):
                    ch ^= 24;
                    break;
                case (3):
                    ch ^= 30;
                    break;
                default:
                    ch ^= 'u';
            }
            chars[i] = ch;
        }
        return new String(chars).intern();
    }


    public static int readByte(InputStream is) throws IOException {
        // Unlike readUnsignedByte, this returns whatever IOTools.read gives, with no masking.
        return IOTools.read(is);
    }

    public static void writeByte(int data, OutputStream os) throws IOException {
        // OutputStream.write keeps only the low eight bits of the int.
        os.write(data);
    }



    public static int readUnsignedByte(InputStream is) throws IOException {
        Assert.notNull(is);
        int data = IOTools.read(is);
        // Masking keeps only the low eight bits, so -1 becomes 255 and 256 becomes 0.
        return data & MAX;
    }

    public static UnsignedByte readFrom(InputStream is) throws IOException {
        // The mask in readUnsignedByte keeps the value within 0 to 255, so the constructor check
        // cannot fail here.
        return new UnsignedByte(readUnsignedByte(is));
    }

    public static void writeUnsignedByte(int value, OutputStream os) throws IOException {
        Assert.notNull(os);
        // The explicit mask writes 300 as 44.
        os.write(value & MAX);
    }

    
    private final int value; 

    /**
     * Initializes <code>UnsignedByte</code> with supplied <code>value</code>
     * @param value byte value
     */
    public UnsignedByte(int value)
    {
        // Both bounds are inclusive; -1 and 256 are rejected with the text plus the offending
        // value, such as the text followed by 256.
        Assert.inRangeInclusive(
            value, MIN, MAX, text + value
        );
        this.value = value;
    }

    
    /**
     * Returns <code>UnsignedByte</code> value
     * @return value
     */
    public int getValue()
    {
        return value;
    }

    
    /* (non-Javadoc)
     * @see java.lang.Object.toString()
     */
    @Override
    public String toString()
    {
        return Integer.toString(value);
    }
    
    
    /* (non-Javadoc)
     * @see java.lang.Object.equals()
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        
        if (!(obj instanceof UnsignedByte))
        {
            return false;
        }

        UnsignedByte unsignedByte = (UnsignedByte) obj;
        return value == unsignedByte.value;
    }


    /* (non-Javadoc)
     * @see java.lang.Object.hashCode()
     */
    @Override
    public int hashCode() {
        // Returning the value itself keeps hashCode consistent with equals, since equal instances
        // hold the same int.
        return value;
    }


    /* (non-Javadoc)
     * @see java.lang.Comparable.compareTo()
     */
    public int compareTo(Object object)
    {
        // An argument that is not an UnsignedByte throws ClassCastException.
        UnsignedByte byte_ = (UnsignedByte) object;

        if (value < byte_.value) {
            return -1;
        }
        else if (value > byte_.value) {
            return 1;
        }
        else {
            return 0;
        }
    }
    
    
    public void writeTo(OutputStream os) throws IOException {
        // Goes through the masking writer; the constructor already keeps the value in range, so
        // the mask changes nothing here.
        writeUnsignedByte(value, os);
    }


    public static int getByteAt(byte[] encoded, int index) {
        // The byte is sign-extended, so an element 0xFF is returned as -1, not 255.
        return encoded[index];
    }
}
