package com.elrorio.util;

import java.io.Serializable;

/**
 * Models an incremental counter with optional complemental roll-over.
 *
 */
public final class Counter implements Serializable
{
    private long lowerBound;
    private long upperBound;
    private long value;
    private boolean wrapped;

    private static final String[] messages = new String[]{decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars(""))};

    /**
     * Creates a new <code>Counter</code> with the supplied minimum and maximum
     * valid values and complemental roll-over option. If <code>wrapped</code>, the
     * counter rolls over to the opposite end when it passes a bound; otherwise it
     * may not move past the bounds.
     *
     * @param lowerBound the minimum allowed value
     * @param upperBound the maximum allowed value
     * @param wrapped if <code>true</code> the counter wraps around at its bounds
     */
    public Counter(long lowerBound, long upperBound, boolean wrapped) 
    {
        Assert.greaterOrEqual(upperBound, lowerBound, messages[0]);
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
        reset();
        this.wrapped = wrapped;
    }

    /**
     * Creates a new counter which copies the bounds and wrapping option of the specified
     * counter. The new counter starts at the lower bound.
     *
     * @param counter the counter to copy
     */
    public Counter(Counter counter) 
    {
        this(counter.lowerBound, counter.upperBound, counter.wrapped);
    }

    /**
     * @return the minimum value the counter may contain
     */
    public long getLowerBound() 
    {
        return lowerBound;
    }

    /**
     * @return the maximum value the counter may contain
     */
    public long getUpperBound() 
    {
        return upperBound;
    }

    /**
     * @return <code>true</code> if wrapping is enabled
     */
    public boolean isWrapped() 
    {
        return wrapped;
    }

    /**
     * @return the current counter value
     */
    public synchronized long getValue() 
    {
        return value;
    }

    /**
     * @return <code>true</code> is the counter can be incremented
     */
    public synchronized boolean incrementAllowed() 
    {
        return wrapped || (value != upperBound);
    }

    /**
     * @return <code>true</code> is the counter can be decremented
     */
    public synchronized boolean decrementAllowed() 
    {
        return wrapped || (value != lowerBound);
    }

    /**
     * Increments the counter by one.
     *
     * @throws IllegalStateException if the counter may not be incremented
     */
    public synchronized void increment() 
    {
        Assert.isValidState(incrementAllowed(), messages[1]);

        value++;
        if (wrapped && (value == upperBound + 1)) value = lowerBound;
    }

    /**
     * Decrements the counter by one.
     *
     * @throws IllegalStateException if the counter may not be decremented
     */
    public synchronized void decrement() 
    {
        Assert.isValidState(decrementAllowed(), messages[2]);

        value--;
        if (wrapped && (value == lowerBound - 1)) value = upperBound;
    }

    /**
     * Resets the current counter value to the lower bound.
     */
    public synchronized void reset() 
    {
        value = lowerBound;
    }

    /**
     * @return <code>true</code> if the specified object is equal to this one
     */
    public boolean equals(Object obj) 
    {
        if (this == obj) return(true);
        if ((obj == null) || (getClass() != obj.getClass())) return(false);

        Counter counter = (Counter)obj;
        if (lowerBound != counter.lowerBound) return(false);

        return(upperBound == counter.upperBound);
    }

    /**
     * @return the hash code of this counter
     */
    public int hashCode() 
    {
        int code = (int)(lowerBound ^ (lowerBound >>> 32));

        code = 29 * code + (int)(upperBound ^ (upperBound >>> 32));
        return(code);
    }

    /**
     * @return the string representation of the counter
     */
    public String toString() 
    {
        return(Long.toString(value));
    }

    private static char[] toXorChars(String string)
    {
        char[] temp = string.toCharArray();
        if (temp.length == 1) temp[0] ^= 0x3f;

        return temp;
    }

    /**
     * Reverses the XOR masking applied to the stored text.
     */
    private static String decode(char[] chars)
    {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 22; break;
                case 1: key = 10; break;
                case 2: key = 81; break;
                case 3: key = 89; break;
                default: key = 63; break;
            }
            chars[i] ^= key;
        }

        return new String(chars).intern();
    }
}
