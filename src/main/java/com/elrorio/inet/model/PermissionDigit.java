package com.elrorio.inet.model;

import com.elrorio.util.Assert;

/**
 * One octal digit of a permission mode: the read (4), write (2) and
 * execute (1) bits of one class of users.
 */
public final class PermissionDigit {

    private final int value;

    /**
     * Creates the digit.
     * @param value the digit, 0 to 7
     */
    public PermissionDigit(int value) {
        // Rejects values outside 0 to 7 and names the value, so a digit always fits in three bits.
        Assert.isTrue(value >= 0 && value <= 7, Integer.toString(value));
        this.value = value;
    }

    /**
     * Returns the digit.
     * @return 0 to 7
     */
    public int getValue() {
        return value;
    }
}
