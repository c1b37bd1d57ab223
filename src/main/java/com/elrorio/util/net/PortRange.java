package com.elrorio.util.net;

import com.elrorio.util.Assert;
import com.elrorio.util.serialization.xml.DelegateEntry;

import java.beans.DefaultPersistenceDelegate;
import java.beans.PersistenceDelegate;
import java.io.IOException;
import java.util.BitSet;

/**
 * Use this class to allocate and release ports from a range.
 */
public class PortRange {

    public static final int MAX_VALUE = 0xFFFF;
    public static final int MIN_VALUE = 1;

    private int lowerBound;
    private int upperBound;
    private BitSet ports;


    private static final String[] messages = {
            decodeString(toScrambledChars("")),
            decodeString(toScrambledChars("")),
            decodeString(toScrambledChars("")),
            decodeString(toScrambledChars("")),
            decodeString(toScrambledChars("")),
            decodeString(toScrambledChars(""))
    };


    /**
     * Initializes the port range with the lower bound set
     * to <code>{@link #MIN_VALUE}</code> and an upper bound
     * value set to <code>{@link #MAX_VALUE}</code>.
     */
    public PortRange(){
        this(MIN_VALUE, MAX_VALUE);
    }


    /**
     * Initializes the port range.
     * @param lowerBound the lower bound value;  must be
     *                   "in range", and less than or equal
     *                   to the <code>upperBound</code>.
     * @param upperBound the upper bound value;  must be
     *                   "in range", and greater than or
     *                   equal to the <code>lowerBound</code>.
     * @throws IllegalArgumentException if any of the parameters
     * aren't valid.
     */
    public PortRange(int lowerBound, int upperBound){
        Assert.inRangeInclusive(lowerBound, MIN_VALUE, MAX_VALUE, messages[0]);
        Assert.inRangeInclusive(upperBound, MIN_VALUE, MAX_VALUE, messages[0]);
        Assert.greaterOrEqual(upperBound, lowerBound, messages[0]);

        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
        ports = new BitSet(upperBound - lowerBound);
    }


    /**
     * Gets the value of the lower bound.
     * @return the lower bound.
     */
    public synchronized int getLowerBound() {
        return lowerBound;
    }


    /**
     * Sets the lower bound value.
     * Allocated ports that fall within the new bounds are kept.
     * @param lowerBound the lower bound value; must be "in
     *                   range", and less than or equal to
     *                   the current upper bound.
     * @throws IllegalArgumentException if the value is out
     * of range, or greater than the current upper bound.
     */
    public synchronized void setLowerBound(int lowerBound){
        Assert.inRangeInclusive(lowerBound, MIN_VALUE, MAX_VALUE, messages[1]);
        Assert.greaterOrEqual(upperBound, lowerBound, messages[1]);

        adjustPorts(lowerBound, upperBound);
        this.lowerBound = lowerBound;
    }


    /**
     * Gets the value of the upper bound.
     * @return the upper bound.
     */
    public synchronized int getUpperBound() {
        return upperBound;
    }


    /**
     * Sets the upper bound value.
     * Allocated ports that fall within the new bounds are kept.
     * @param upperBound the upper bound value; must be "in
     *                   range", and greater than or equal to
     *                   the current lower bound.
     * @throws IllegalArgumentException if the value is out
     * of range, or less than the current lower bound.
     */
    public synchronized void setUpperBound(int upperBound){
        Assert.inRangeInclusive(upperBound, MIN_VALUE, MAX_VALUE, messages[1]);
        Assert.greaterOrEqual(upperBound, lowerBound, messages[1]);

        adjustPorts(lowerBound, upperBound);
        this.upperBound = upperBound;
    }


    /**
     * Sets both the lower and upper bound values.
     * Allocated ports that fall within the new bounds are kept.
     * @param lowerBound the lower bound value; must be "in
     *                   range" and less than or equal to
     *                   <code>upperBound</code>.
     * @param upperBound the upper bound value; must be "in
     *                   range" and greater than or equal to
     *                   <code>lowerBound</code>.
     * @throws IllegalArgumentException if either value is
     * out of range.
     */
    public synchronized void setBounds(int lowerBound, int upperBound){
        Assert.inRangeInclusive(lowerBound, MIN_VALUE, MAX_VALUE, messages[0]);
        Assert.inRangeInclusive(upperBound, MIN_VALUE, MAX_VALUE, messages[0]);
        Assert.greaterOrEqual(upperBound, lowerBound, messages[0]);

        adjustPorts(lowerBound, upperBound);
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
    }


    /**
     * Allocates a port and returns its number.  If the port
     * range is already full, an <code>AllocationException</code>
     * is thrown.
     * @return a port number "in range".
     * @throws PortRange.AllocationException if a port cannot be
     * allocated.
     */
    public synchronized int allocatePort() throws AllocationException{
        int index = ports.nextClearBit(0);
        if (index == (upperBound - lowerBound + 1))
            throw new AllocationException(messages[5]);

        ports.set(index, true);
        return lowerBound + index;
    }


    /**
     * Releases a port.
     * @param port the port number.
     */
    public synchronized void releasePort(int port){
        int index = port - lowerBound;

        ports.set(index, false);
    }


    /**
     * Gets the string representation.
     * @return the string representation.
     */
    public String toString() {
        return messages[3] + lowerBound
                + messages[2] + upperBound
                + messages[4] + ports
                + '}';
    }


    private void adjustPorts(int lowerBound, int upperBound){
        BitSet temp = new BitSet(upperBound - lowerBound);
        for (int i = 0, size = ports.size(); i < size; i++)
            if (ports.get(i)){
                int port = this.lowerBound + i;
                if (lowerBound <= port && port <= upperBound)
                    temp.set(port - lowerBound, true);
            }

        ports = temp;
    }


    /**
     * Convenience exception thrown to mean one of the
     * ports failed to be allocated.  This is only thrown
     * when there are no free ports left in the range.
     */
    public static class AllocationException extends IOException{
        /**
         * Initializes the exception with the given
         * <code>String</code> representing error message.
         * @param message the error message.
         */
        AllocationException(String message){
            super(message);
        }
    }

    /**
     * The XML serializer's delegate for port ranges: a range is
     * written as the constructor call with its two bounds; the
     * allocated ports are not written.
     */
    public static class Delegate extends DefaultPersistenceDelegate implements DelegateEntry {

        public Delegate() {
            super(new String[]{"lowerBound", "upperBound"});
        }

        public Class getSupportedClass() {
            return PortRange.class;
        }

        public PersistenceDelegate getDelegate() {
            return this;
        }
    }

    /**
     * Converts the string to characters; a one-character string
     * has its character XORed with a fixed key.
     */
    private static char[] toScrambledChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x72;
        return chars;
    }

    /**
     * XORs each character with a key cycling over five values
     * and returns the interned result.
     */
    private static String decodeString(char[] mess) {
        for (int i = 0, len = mess.length; i < len; i++) {
            mess[i] ^= 
                    switch(i % 5) {
                    case 0: yield 0x9;
                    case 1: yield 0x5E;
                    case 2: yield 0x63;
                    case 3: yield 0x26;
                    default: yield 0x72;
                    };
        }
        return new String(mess).intern();
    }
}
