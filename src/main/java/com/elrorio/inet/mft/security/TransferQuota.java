/*
 * Counts bytes transferred against a limit that resets on a fixed period. The limit and period
 * must be positive and the count non-negative. onTimer clears the count and schedules the next
 * reset whenever the stored reset time has passed; the main constructor calls it, so a stale reset
 * time takes effect at once. The two-quota constructor carries the count and reset time of a
 * previous quota over to new limits.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.vfs.Quota;
import com.elrorio.util.Assert;

public class TransferQuota {

    private long value;
    private long resetPeriod;
    /**
     * Volatile so isExceeded and getTransferredBytes see the latest count without locking; onTimer
     * and onBytesTransferred update it under the instance lock.
     */
    private volatile long transferredBytes;
    private long nextResetTime;
    private static final String strings = decrypt(toXorChars(""));

    /**
     * Leaves every field at zero and skips the setter checks.
     */
    public TransferQuota() {
    }

    public TransferQuota(long value, long resetPeriod, long transferredBytes, long nextResetTime) {
        setValue(value);
        setResetPeriod(resetPeriod);
        setTransferredBytes(transferredBytes);
        setNextResetTime(nextResetTime);
        onTimer();
    }

    public TransferQuota(Quota quota) {
        // Starting with reset time 0 makes onTimer in the chained constructor set the next reset
        // to now plus the period.
        this(quota.getBytes(), quota.getResetPeriod(), 0, 0);
    }

    public TransferQuota(TransferQuota previousQuota, Quota currentQuota) {
        this(currentQuota.getBytes(), currentQuota.getResetPeriod(),
                previousQuota.getTransferredBytes(),
                previousQuota.getNextResetTime());
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        // Assert.greater rejects zero and negative values, using strings as its message.
        Assert.greater(value, 0L, strings);
        this.value = value;
    }

    public long getResetPeriod() {
        return resetPeriod;
    }

    public void setResetPeriod(long resetPeriod) {
        Assert.greater(resetPeriod, 0L, strings);
        this.resetPeriod = resetPeriod;
    }

    public long getTransferredBytes() {
        return transferredBytes;
    }

    public void setTransferredBytes(long transferredBytes) {
        Assert.greaterOrEqual(transferredBytes, 0L, strings);
        this.transferredBytes = transferredBytes;
    }

    public long getNextResetTime() {
        return nextResetTime;
    }

    public void setNextResetTime(long nextResetTime) {
        this.nextResetTime = nextResetTime;
    }

    public boolean isExceeded() {
        // The limit itself counts as exceeded: with value 100, a count of 100 returns true.
        return transferredBytes >= value;
    }

    public synchronized void onTimer() {
        long now = System.currentTimeMillis();
        // Example: now 1000, next reset 900, period 500 gives next reset 1500 and count 0; skipped
        // periods are not caught up, and the new period starts from now.
        if (nextResetTime <= now) {
            nextResetTime = now + resetPeriod;
            transferredBytes = 0;
        }
    }

    public synchronized void onBytesTransferred(long count) {
        // The count is not compared with the limit here; callers check isExceeded themselves.
        transferredBytes += count;
    }

    private static char[] toXorChars(String string) {
        final char[] chars = string.toCharArray();

        // Only a one-character input gets this extra XOR with 34.
        if (chars.length == 1)
            chars[0] ^= 34;

        return chars;
    }

    // each character is XORed with a repeating five-character key
    private static String decrypt(char[] chars) {
        for (int j = 0, charsLength = chars.length; j < charsLength; j++)
            chars[j] ^= new char[]{9, 9, 79, 19, 34}[j % 5];

        return new String(chars).intern();
    }
}
