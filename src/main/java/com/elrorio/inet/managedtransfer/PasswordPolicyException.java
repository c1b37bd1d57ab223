package com.elrorio.inet.managedtransfer;

/**
 * A new password breaks the domain's password rules: the shortest length allowed (null if none)
 * and which character classes it must hold.
 */
public class PasswordPolicyException extends CodedException {

    /**
     * Null means no shortest length is set.
     */
    private final Integer minLength;
    private final boolean upperCase;
    private final boolean lowerCase;
    private final boolean digits;
    private final boolean specialChars;

    public PasswordPolicyException(Integer minLength, boolean upperCase, boolean lowerCase, boolean digits, boolean specialChars) {
        this.minLength = minLength;
        this.upperCase = upperCase;
        this.lowerCase = lowerCase;
        this.digits = digits;
        this.specialChars = specialChars;
    }

    public Integer getMinLength() {
        return minLength;
    }

    /**
     * Each getMin method returns whether that class of character is required, not a count.
     */
    public boolean getMinDigits() {
        return digits;
    }

    public boolean getMinUpperCase() {
        return upperCase;
    }

    public boolean getMinLowerCase() {
        return lowerCase;
    }

    public boolean getMinSpecialChars() {
        return specialChars;
    }
}
