package com.elrorio.inet;

/**
 * Refusal of a password change because the new password breaks the domain's password rules.
 */
public class PasswordValidationException extends CallbackException
{
    /**
     * Base of PasswordPolicyFailure; a sibling of PasswordUpdateException, not a subtype.
     */
    public PasswordValidationException()
    {
    }

    public PasswordValidationException(String message)
    {
        super(message);
    }
}
