package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Unsigned 32-bit integer wrapper class. By definition, integer values aren't signed (are always greater than or equal
 * to zero).
 */
public final class UInt32 implements Comparable {

    /**
     * The minimum value of an unsigned integer.
     */
    public static final long MIN_VALUE = 0;

    /**
     * The maximum value of an unsigned integer.
     */
    public static final long MAX_VALUE = 4294967295l;

    /**
     * Number of bytes necessary to represent an unsigned integer.
     */
    public static final int BYTES = 4;

    private final long value;

    /**
     * Reads an unsigned 32-bit integer and returns it as a <code>long</code> value.
     *
     * @param in input stream.
     * @return unsigned integer value.
     * @throws IOException
     *             if an I/O error occurs while reading from the stream.
     */
    public static long readUInt32(InputStream in) throws IOException {
        return (IOTools.read(in) << 24 | IOTools.read(in) << 16 |
                IOTools.read(in) << 8  | IOTools.read(in)) & 0xFFFFFFFFL;
    }

    /**
     * Writes an unsigned 32-bit integer represented by a <code>long</code> value.
     *
     * @param mem  input value.
     * @param out  output stream.
     * @throws IOException
     *             if an I/O error occurs while writing to the stream.
     */
    public static void writeUInt32(long mem, OutputStream out) throws IOException {
        int v = (int) (mem & 0xFFFFFFFF);
        out.write(v >>> 24 & 0xFF);
        out.write(v >>> 16 & 0xFF);
        out.write(v >>> 8 & 0xFF);
        out.write(v & 0xFF);
    }

    /**
     * Reads an unsigned 32-bit integer and returns it as a <code>long</code> value.
     *
     * @param in input stream.
     * @return unsigned integer value.
     * @throws IOException
     *             if an I/O error occurs while reading from the stream.
     * @throws IllegalArgumentException
     *             if <code>in</code> is <code>null</code>.
     */
    public static long readUInt32Safe(InputStream in) throws IOException {

        Assert.notNull(in);

        return ((long) (IOTools.read(in) & 0xFF) << 24) |
               ((IOTools.read(in) & 0xFF) << 16) |
               ((IOTools.read(in) & 0xFF) << 8)  |
               ((IOTools.read(in) & 0xFF) << 0);
    }

    /**
     * Reads an unsigned 32-bit integer and returns it as a <code>int</code> value.
     *
     * @param in input stream.
     * @return unsigned integer value.
     * @throws IOException
     *             if an I/O error occurs while reading from the stream.
     * @throws IllegalArgumentException
     *             if <code>in</code> is <code>null</code>.
     */
    public static int readUInt32AsInt(InputStream in) throws IOException {
        return (int)readUInt32Safe(in);
    }
    
    /**
     * Reads an unsigned 32-bit integer and returns it as a <code>UInt32</code> value.
     *
     * @param in input stream.
     * @return unsigned integer value.
     * @throws IOException
     *             if an I/O error occurs while reading from the stream.
     * @throws IllegalArgumentException
     *             if <code>in</code> is <code>null</code>.
     */
    public static UInt32 readValue(InputStream in) throws IOException {
        return new UInt32(readUInt32Safe(in));
    }

    /**
     * Writes an unsigned 32-bit integer represented by a <code>long</code> value.
     *
     * @param mem  input value.
     * @param out  output stream.
     * @throws IOException
     *             if an I/O error occurs while writing to the stream.
     * @throws IllegalArgumentException
     *             if <code>out</code> is <code>null</code>.
     */
    public static void writeUInt32Safe(long mem, OutputStream out) throws IOException {
        Assert.notNull(out);
        out.write((int)(mem >>> 24) & 0xFF);
        out.write((int)(mem >>> 16) & 0xFF);
        out.write((int)(mem >>> 8) & 0xFF);
        out.write((int)(mem >>> 0) & 0xFF);
    }

    /**
     * Writes an unsigned 32-bit integer represented by an <code>int</code> value.
     *
     * @param mem  input value.
     * @param out  output stream.
     * @throws IOException
     *             if an I/O error occurs while writing to the stream.
     * @throws IllegalArgumentException
     *             if <code>out</code> is <code>null</code>.
     */
    public static void writeIntValue(int mem, OutputStream out) throws IOException {
        writeUInt32Safe(mem, out);
    }


    private static final String rangeMessagePrefix;

    /**
     * Constructs an unsigned integer, given the initial value. If the value is less than {@link #MIN_VALUE} or greater
     * than {@link #MAX_VALUE}, an exception will be thrown.
     *
     * @param value initial value.
     * @throws IllegalArgumentException
     *             if <code>value</code> is out of range.
     */
    public UInt32(long value) {

        Assert.inRangeInclusive(value, MIN_VALUE, MAX_VALUE, rangeMessagePrefix + value);

        this.value = value;
    }

    /**
     * Returns unsigned 32-bit integer value.
     *
     * @return current unsigned value.
     */
    public int toInt() {
        return (int)value;
    }

    /**
     * Returns unsigned 32-bit integer value.
     *
     * @return current unsigned value.
     */
    public long getValue() {
        return value;
    }


    /**
     * Returns a <code>String</code> representation of the unsigned 32-bit integer value.
     *
     * @return string representation of integer value.
     */
    public String toString() {
        return Long.toString(value);
    }

    /**
     * Computes equality based on class and integer value equality.
     *
     * @param object object to compare.
     * @return <code>true</code> if objects are equal; <code>false</code> otherwise.
     */
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        } else if (!(object instanceof UInt32)) {
            return false;
        }
        UInt32 mem = (UInt32)object;
        return value == mem.value;
    }

    /**
     * Hash code of object.
     *
     * @return value hash code.
     */
    public int hashCode() {
        return (int)(value ^ (value >>> 32));
    }

    /**
     * Compares another object with this one and indicates if this is 'smaller', 'equal' or 'greater'.
     *
     * @param object object to compare.
     * @return -1 if this is smaller, 0 if equal, or 1 if greater.
     * @throws ClassCastException
     *             if specified object's type prevents it from being compared to this object.
     */
    public int compareTo(Object object) {

        UInt32 mem = (UInt32)object;

        if (value < mem.value) {
            return -1;
        } else if (value > mem.value) {
            return 1;
        }

        return 0;
    }

    public void writeTo(OutputStream out) throws IOException {
        writeUInt32Safe(value, out);
    }
    
    public static int readIntAt(byte[] data, int offset) {
        int i = ((data[offset] & 0xFF) << 24) | 
                ((data[offset+1] & 0xFF) << 16) |
                ((data[offset+2] & 0xFF) << 8) |
                (data[offset+3] & 0xFF);
        return i;        
    }

    public static void writeIntAt(int value, byte[] data, int offset) {
        data[offset] = (byte)((value >> 24) & 0xFF);
        data[offset+1] = (byte)((value >> 16) & 0xFF);
        data[offset+2] = (byte)((value >> 8) & 0xFF);
        data[offset+3] = (byte)(value & 0xFF);    
    }
    private static char[] decodeChars(String msg) {
        char[] data = msg.toCharArray();
        if(data.length == 1)
            data[0] ^= 37;
        return data;
    }

    private static String decodeString(char[] data) {

        for (int i = 0, length = data.length; i < length; ++i) {
            char c = data[i];
            switch (i % 5) {

                case 0:
                    c ^= 120;
                    break;

                case 1:
                    c ^= 18;
                    break;

                case 2:
                    c ^= 72;
                    break;

                case 3:
                    c ^= 57;
                    break;

                default:
                    c ^= 37;
                    break;
            }
            data[i] = c;
        }

        return new String(data).intern();
    }

    static {
        String message = "";
        rangeMessagePrefix = decodeString(decodeChars(message));
    }
}
