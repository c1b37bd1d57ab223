/*
 * Tracks a byte limit (value) against a running total (currentValue). DirectorySnapshot resets the
 * total to 0 on each refresh, adds file sizes through updateCurrentValue and asks isExceeded. The
 * copy constructor takes only the limit, so a copy starts with a total of 0.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.Assert;

public class DirectoryQuota {

    /**
     * The limit, which setValue requires to be 0 or more.
     */
    private long value;
    /**
     * setCurrentValue accepts any number, while updateCurrentValue only adds non-negative sizes.
     */
    private long currentValue;

    public DirectoryQuota(long value, long currentValue) {
        setValue(value);
        setCurrentValue(currentValue);
    }

    public DirectoryQuota(long value) {
        this(value, 0L);
    }

    public DirectoryQuota(DirectoryQuota quota) {
        this(quota.value);
    }

    /**
     * Leaves both values at 0, which isExceeded treats as exceeded.
     */
    public DirectoryQuota() {
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        Assert.greaterOrEqual(value, 0L, strings[1]);
        this.value = value;
    }

    public long getCurrentValue() {
        return currentValue;
    }

    public void setCurrentValue(long currentValue) {
        this.currentValue = currentValue;
    }

    public void updateCurrentValue(long size) {
        Assert.greaterOrEqual(size, 0L, strings[0]);
        currentValue += size;
    }

    /**
     * Reaching the limit counts as exceeded: value 100 with currentValue 100 returns true and with
     * 99 returns false, so a limit of 0 is exceeded unless the total is negative.
     */
    public boolean isExceeded() {
        return value <= currentValue;
    }

    @Override
    public String toString() {
        return strings[2] +
                value +
                strings[3] + currentValue +
                '}';
    }

    private static char[] toKeyChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x4a;
        }
        return chars;
    }

    /**
     * XORs each character in place with one of five key values chosen by index modulo 5, then
     * interns the result.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; ++i) {
            chars[i] = (char) (chars[i] ^ ( i % 5 == 0 ? 0x6C : (i % 5 == 1 ? 0x51 : (i % 5 == 2 ? 0x08 : (i % 5 == 3 ? 0x28 : 0x4a))) ));
        }
        return new String(chars).intern();
    }

    private static final String[] strings = {
            decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
            decodeString(toKeyChars(""))
    };
}
