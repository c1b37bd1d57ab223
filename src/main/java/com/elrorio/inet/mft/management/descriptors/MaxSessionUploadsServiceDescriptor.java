/*
 * Holds one positive int limit for a service. While the field is still zero, getValue falls back
 * to DEFAULT_VALUE (1000). Only the no-arg constructor leaves the field at zero.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class MaxSessionUploadsServiceDescriptor implements ServiceDescriptor {

    public static final int DEFAULT_VALUE = 1000;

    /**
     * Zero means unset. setValue rejects zero and negatives, so only the no-arg constructor leaves
     * it there.
     */
    private int value;

    public MaxSessionUploadsServiceDescriptor(int value) {
        setValue(value);
    }

    public MaxSessionUploadsServiceDescriptor() {
    }

    public int getValue() {
        return value > 0 ? value : DEFAULT_VALUE;
    }

    public void setValue(int value) {
        // Compared against 0L, so 1 passes and 0 fails. Here strings[1] is the failure message,
        // while toString returns strings[0].
        Assert.greater(value, 0L, strings[1]);

        this.value = value;
    }

    public String toString() {
        return strings[0];
    }

    private static final String[] strings = {
        decrypt(toXorChars(
            "")),
        decrypt(toXorChars(
            ""))};

    private static char[] toXorChars(String _s_) {
        char[] _c_ = _s_.toCharArray();
        if (_c_.length == 1) {
            _c_[0] ^= 28;
        }
        return _c_;
    }

    /**
     * XORs each char in place with one of five keys chosen by index mod 5, then interns the
     * result. A one-char input is first XORed with the fifth key by toXorChars.
     */
    private static String decrypt(char[] _c_) {
        for (int i = 0, l = _c_.length; i < l; i++) {
            _c_[i] ^= (char)
                  ( i % 5 == 0 ? 69 :
                    i % 5 == 1 ? 117 :
                    i % 5 == 2 ? 125 :
                    i % 5 == 3 ? 102 :
                    28 );
        }
        return new String(_c_).intern();
    }


}
