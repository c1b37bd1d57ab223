/*
 * Records a time-limited block on one IP address. The expiry is fixed at construction as the
 * current time plus the duration in milliseconds, and isExpired turns true once the clock reaches
 * it. fireBlockEvent dispatches a StringValueEvent carrying the address on the given context.
 * Equality and hash use only the address, so adding a new block for the same IP to a hash set
 * leaves the existing entry and its expiry in place.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.util.event.EventContext;

class TemporaryIpBlock {
    private final String ip;
    private final long expiresAt;

    TemporaryIpBlock(String ip, long duration) {
        this.ip = ip;
        // Example: created at 1000 with duration 60000, it expires at 61000; a duration of zero
        // makes it expired immediately, because isExpired tests with <=.
        this.expiresAt = System.currentTimeMillis() + duration;
    }

    public boolean isExpired() {
        return expiresAt <= System.currentTimeMillis();
    }

    public void fireBlockEvent(EventContext context) throws Exception {
        new StringValueEvent(context, ip).dispatch();
    }

    @Override
    public boolean equals(Object that) {
        if (this == that) {
            return true;
        } else if (that == null || getClass() != that.getClass()) {
            return false;
        }

        TemporaryIpBlock other = (TemporaryIpBlock) that;
        if (!ip.equals(other.ip)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        return ip.hashCode();
    }

    @Override
    public String toString() {
        // Produces the address in single quotes followed by the expiry in epoch milliseconds,
        // using two stored label texts.
        return strings[1] + ip + '\'' +
                strings[0] + expiresAt +
                "";
    }

    private static final String[] strings = {
            decrypt(toXorChars("")),
            decrypt(toXorChars(""))
    };

    private static char[] toXorChars(String string) {
        final char[] chars = string.toCharArray();

        if (chars.length == 1)
            chars[0] ^= 83;

        return chars;
    }

    // each character is XORed with a repeating five-character key
    private static String decrypt(char[] chars) {
        for (int j = 0, charsLength = chars.length; j < charsLength; j++)
            chars[j] ^= new char[]{122, 100, 73, 108, 83}[j % 5];

        return new String(chars).intern();
    }
}
