package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;

/**
 * Account quota
 */
public class Quota {

    /**
     * amount of bytes
     */
    private long bytes;

    /**
     * the time period between quota resets
     */
    private long resetPeriod;

    private static final String[] strings = {
        decodeString(
            toKeyedChars("")
        ),
        decodeString(
            toKeyedChars("")
        ),
        decodeString(
            toKeyedChars("")
        )
    };

    /**
     * Create a Quota instance.
     * 
     * @param bytes initializes the quota constraint for amount of bytes.
     * @param resetPeriod initializes the amount of time between resets
     * of quota bytes throttling.
     */
    public Quota(long bytes, long resetPeriod) {
        super();

        setBytes(bytes);
        setResetPeriod(resetPeriod);
    }

    /**
     * @param quota gets cloned.
     */
    public Quota(Quota quota) {
        this(quota.bytes, quota.resetPeriod);
    }

    /**
     * Default constructor
     */
    public Quota() {
        super();
    }

    /**
     * Returns the bytes.
     * 
     * @return Returns the bytes.
     */
    public long getBytes() {
        return bytes;
    }

    /**
     * Sets the bytes.
     * 
     * @param bytes The bytes to set.
     */
    public void setBytes(long bytes) {

        Assert.greaterOrEqual(
            bytes,
            0L,
            strings[2]
        );

        this.bytes = bytes;
    }

    /**
     * Returns the resetPeriod.
     * 
     * @return Returns the resetPeriod.
     */
    public long getResetPeriod() {
        return resetPeriod;
    }

    /**
     * Sets the resetPeriod.
     * 
     * @param resetPeriod The resetPeriod to set.
     */
    public void setResetPeriod(long resetPeriod) {

        Assert.greater(
            resetPeriod,
            0L,
            strings[2]
        );

        this.resetPeriod = resetPeriod;
    }

    /**
     * String representation of this quota.
     */
    @Override
    public String toString() {

        StringBuilder d = new StringBuilder();

        d.
            append(strings[0]).
            append(bytes).
            append(strings[1]).
            append(resetPeriod);

        return d.toString();
    }

    private static char[] toKeyedChars(String s) {
        char[] sarray = s.toCharArray();

        if (sarray.length == 1) {
            sarray[0] ^= 29;
        }

        return sarray;
    }

    private static String decodeString(char[] c) {
        char[] keys = {21, 23, '"', 63, 29};

        for (int i = 0, len = c.length; i < len; i++) {
            c[i] ^= keys[i % keys.length];
        }

        return new String(c).intern();
    }
}
