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

    public PasswordPolicyFailure(Integer minLength, boolean digits, boolean upperCase,
                                 boolean lowerCase, boolean specialChars)
    {
        this.minLength = minLength;
        this.digits = digits;
        this.upperCase = upperCase;
        this.lowerCase = lowerCase;
        this.specialChars = specialChars;
    }
}
