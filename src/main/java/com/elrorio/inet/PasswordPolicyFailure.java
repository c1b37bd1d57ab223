package com.elrorio.inet;

/**
 * Refusal of a password change because the new password breaks the password policy: the policy's
 * minimum length and whether it needs digits, upper case, lower case and special characters.
 */
public class PasswordPolicyFailure extends PasswordValidationException
{
    private final Integer minLength;
    private final boolean digits;
    private final boolean upperCase;
    private final boolean lowerCase;
    private final boolean specialChars;

    /**
     * No message is passed up; callers read the policy from the getters.
     */
    public PasswordPolicyFailure(Integer minLength, boolean digits, boolean upperCase,
                                 boolean lowerCase, boolean specialChars)
    {
        this.minLength = minLength;
        this.digits = digits;
        this.upperCase = upperCase;
        this.lowerCase = lowerCase;
        this.specialChars = specialChars;
    }

    /** The policy's minimum length, or null when the policy sets none. */
    public Integer getMinLength()
    {
        return minLength;
    }

    /** Whether the policy needs some kind of character. */
    public boolean hasRequirements()
    {
        // False when the policy sets only a minimum length; getMinLength is checked separately.
        return digits || upperCase || lowerCase || specialChars;
    }

    public boolean requiresDigit()
    {
        return digits;
    }

    /** Whether the policy needs an upper case letter. */
    public boolean requiresUpperCase()
    {
        // Each flag is reported as given to the constructor; no flag depends on another.
        return upperCase;
    }

    public boolean requiresLowerCase()
    {
        return lowerCase;
    }

    public boolean requiresSpecial()
    {
        return specialChars;
    }
}
