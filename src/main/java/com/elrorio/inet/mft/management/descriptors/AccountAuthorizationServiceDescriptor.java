/*
 * Holds three limits: an attempt count, a timeout and a restoring timeout. Setters check each
 * value through Assert, and the first two getters fall back to class defaults while their field is
 * unset. The message table built at load feeds both the Assert texts and toString, so its order
 * matters: index 0 goes with the timeout check, 1 with the restoring timeout, 2 with attempts, and
 * 3 is returned by toString.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class AccountAuthorizationServiceDescriptor implements ServiceDescriptor {
    
    /**
     * Returned by getMaxAttempts whenever maxAttempts is zero or negative, as after the
     * no-argument constructor.
     */
    public static final int    DEFAULT_ATTEMPTS = 3;
    /**
     * Returned by getMaxTimeout whenever maxTimeout is zero or negative.
     */
    public static final long   DEFAULT_TIMEOUT  = 60000L;
    private int   maxAttempts;
    private long  maxTimeout;
    private long  restoringTimeout;
    private static final String[] messages;
    static {
        String[] values = {"",
                           "",
                           "",
                           ""};

                        
        // Each literal is replaced in place by its transformed text before the array is published
        // to messages.
        for (int i = 0; i < values.length; ++i) {
            char[] keys = toKeyChars(values[i]);

            values[i] = decrypt(keys);
        }

        messages = values;
    }

    /**
     * Each value goes through its setter, so constructor input meets the same Assert checks as
     * later calls.
     */
    public AccountAuthorizationServiceDescriptor(int maxAttempts, long maxTimeout, long restoringTimeout) {
        setMaxAttempts(maxAttempts);
        setMaxTimeout(maxTimeout);
        setRestoringTimeout(restoringTimeout);
    }

    /**
     * Leaves all three fields at zero, so the getters report 3, 60000 and 0 until a setter runs.
     */
    public AccountAuthorizationServiceDescriptor() {
    }

    public int getMaxAttempts() {
        // An unset field (0) yields 3; a set value of 5 yields 5.
        return maxAttempts > 0 ? maxAttempts : DEFAULT_ATTEMPTS;
    }

    public void setMaxAttempts(int attempts) {
        // The int is widened for comparison with 0L. Attempts must be strictly above zero.
        Assert.greater(attempts, 0L, messages[2]);
        this.maxAttempts = attempts;
    }

    public long getMaxTimeout() {
        return maxTimeout > 0L ? maxTimeout : DEFAULT_TIMEOUT;
    }

    public void setMaxTimeout(long timeout) {
        Assert.greater(timeout, 0L, messages[0]);
        this.maxTimeout = timeout;
    }

    public long getRestoringTimeout() {
        return restoringTimeout;
    }

    public void setRestoringTimeout(long restoringTimeout) {
        // Unlike the other two limits, zero passes this check.
        Assert.greaterOrEqual(restoringTimeout, 0L, messages[1]);
        this.restoringTimeout = restoringTimeout;
    }

    public String toString() {
        return messages[3];
    }

    private static char[] toKeyChars(String str) {
        char[] keys = str.toCharArray();
        
        if (keys.length == 1) {
            // Only a one-character input is changed here.
            keys[0] ^= 0x5a;
        }

        return keys;
    }

    // XORs each character with a repeating five-value key
    private static String decrypt(char[] chars) {
        for (int i = 0; i < chars.length; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 122;
                    break;
                case 1:
                    key = 70;
                    break;
                case 2:
                    key = 88;
                    break;
                case 3:
                    key = 97;
                    break;
                default:
                    key = 90;
            }

            // For index 3, key 97 is used; index 8 also gives 3 and reuses 97.
            chars[i] = (char) (chars[i] ^ key);
        }

        return new String(chars).intern();
    }
}
