/*
 * Holds a positive byte limit and a reset period, together with a running transferred-byte count
 * and the next reset time. getValue and getResetPeriod fall back to defaults while their fields
 * stay zero, which only the no-arg constructor allows. The two counters have no fallback and may
 * legally be zero. The four-argument constructor runs each setter in field order, so any bad
 * argument makes construction fail.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class MaxTransfersServiceDescriptor implements ServiceDescriptor {

    /**
     * 100 * 1024 * 1024 = 104,857,600, computed in int and then widened to long.
     */
    public static final long DEFAULT_VALUE = (100 * 1024 * 1024);
    /**
     * 10 * 24 * 60 * 60 * 1000 = 864,000,000, which still fits in int before widening. That is ten
     * days counted in milliseconds.
     */
    public static final long DEFAULT_PERIOD = (10 * 24 * 60 * 60 * 1000);

    private long value;
    private long resetPeriod;
    private long transferredBytes;
    /**
     * Zero is accepted here. No check ties this value to resetPeriod.
     */
    private long nextResetTime;

    public MaxTransfersServiceDescriptor(long value, long resetPeriod, long transferredBytes, long nextResetTime) {
        setValue(value);
        setResetPeriod(resetPeriod);
        setTransferredBytes(transferredBytes);
        setNextResetTime(nextResetTime);
    }

    public MaxTransfersServiceDescriptor(long value, long resetPeriod) {
        // Starts with nothing transferred and nextResetTime 0, both of which pass greaterOrEqual.
        this(value, resetPeriod, 0, 0);
    }

    public MaxTransfersServiceDescriptor() {
    }

    public long getValue() {
        // Returns the stored limit, or 104,857,600 when the field is zero.
        return value > 0 ? value : DEFAULT_VALUE;
    }

    public void setValue(long value) {
        Assert.greater(value, 0L, strings[0]);

        this.value = value;
    }

    public long getResetPeriod() {
        return resetPeriod > 0 ? resetPeriod : DEFAULT_PERIOD;
    }

    public void setResetPeriod(long resetPeriod) {
        // Same check and failure message as setValue, so 0 is refused here too.
        Assert.greater(resetPeriod, 0L, strings[0]);

        this.resetPeriod = resetPeriod;
    }

    public long getTransferredBytes() {
        return transferredBytes;
    }

    public void setTransferredBytes(long transferredBytes) {
        // Unlike value and resetPeriod, zero is allowed here; only negatives fail.
        Assert.greaterOrEqual(transferredBytes, 0L, strings[0]);

        this.transferredBytes = transferredBytes;
    }

    public long getNextResetTime() {
        return nextResetTime;
    }

    public void setNextResetTime(long nextResetTime) {
        Assert.greaterOrEqual(nextResetTime, 0L, strings[0]);

        this.nextResetTime = nextResetTime;
    }

    public String toString() {
        return strings[1];
    }

    private static final String[] strings = {
        decrypt(toXorChars(
            "")),
        decrypt(toXorChars(
            ""))};

    private static char[] toXorChars(String _s_) {
        char[] _c_ = _s_.toCharArray();
        if (_c_.length == 1) {
            _c_[0] ^= 41;
        }
        return _c_;
    }

    /**
     * XORs each char in place with one of five keys chosen by index mod 5, then interns the
     * result. toXorChars first XORs a one-char input with the fifth key.
     */
    private static String decrypt(char[] _c_) {
        for (int i = 0, l = _c_.length; i < l; i++) {
            _c_[i] ^= (char)
                  ( i % 5 == 0 ? 49 :
                    i % 5 == 1 ? 54 :
                    i % 5 == 2 ? 99 :
                    i % 5 == 3 ? 70 :
                    41 );
        }
        return new String(_c_).intern();
    }


}
