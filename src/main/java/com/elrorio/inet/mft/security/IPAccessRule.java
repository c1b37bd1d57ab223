/*
 * Holds one address rule: a Wildcard mask, a reason text and an allow/deny flag, where matches
 * tests an IP address against the mask. Getters, setters, matches, equals and hashCode are
 * synchronized on the instance, so a rule can be edited while other threads check addresses.
 * Equality and hash use only the mask, so two rules with the same pattern but different reasons or
 * flags are equal, and a hash set keeps only one of them.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.util.Assert;
import com.elrorio.util.Wildcard;

public final class IPAccessRule {
    /**
     * Both any-host masks are built at class load; the IPv4 one is the default for the no-argument
     * constructor.
     */
    public static final String ANY_HOST_MASK_V6 = decrypt(toXorChars(""));
    public static final String ANY_HOST_MASK_V4 = decrypt(toXorChars(""));
    private Wildcard addressMask;
    private String reason;
    private boolean allowed;
    public static boolean controlFlag;
    public static boolean enabled;

    public IPAccessRule() {
        // The default rule allows every IPv4 host, with a reason text taken from strings.
        this(ANY_HOST_MASK_V4, strings[2], true);
    }

    public IPAccessRule(String addressMask, String reason, boolean allowed) {
        setAddressMask(addressMask);
        setReason(reason);
        setAllowed(allowed);
    }

    public synchronized String getAddressMask() {
        return addressMask.getWildcard();
    }

    public synchronized void setAddressMask(String addressMask) {
        this.addressMask = new Wildcard(addressMask);
    }

    public synchronized String getReason() {
        return reason;
    }

    public synchronized void setReason(String reason) {
        // A null reason is rejected here, so getReason and toString never see null.
        Assert.notNull(reason);
        this.reason = reason;
    }

    public synchronized boolean isAllowed() {
        return allowed;
    }

    public synchronized void setAllowed(boolean allowed) {
        this.allowed = allowed;
    }

    public synchronized boolean matches(String ipAddress) {
        return addressMask.matches(ipAddress);
    }

    @Override
    public synchronized boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || !getClass().equals(o.getClass())) {
            return false;
        }

        IPAccessRule rule = (IPAccessRule) o;
        // Only the masks are compared, through Wildcard.equals; reason and allowed do not count.
        return addressMask.equals(rule.addressMask);
    }

    @Override
    public synchronized int hashCode() {
        return addressMask.hashCode();
    }

    @Override
    public String toString() {
        // toString is not synchronized and joins mask, flag and reason with two stored separator
        // texts.
        return addressMask + strings[0] + allowed + strings[1] + reason;
    }

    private static final String[] strings = {
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars(""))
    };

    private static char[] toXorChars(String string) {
        final char[] chars = string.toCharArray();

        // Only a one-character input gets this extra XOR with 90.
        if (chars.length == 1)
            chars[0] ^= 90;

        return chars;
    }

    // each character is XORed with a repeating five-character key
    private static String decrypt(char[] chars) {
        for (int j = 0, charsLength = chars.length; j < charsLength; j++)
            chars[j] ^= new char[]{111, 62, 36, 17, 90}[j % 5];

        return new String(chars).intern();
    }
}
