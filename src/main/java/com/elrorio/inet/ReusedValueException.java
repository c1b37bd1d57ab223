package com.elrorio.inet;

/**
 * Refusal of a password change because the new password was used before.
 */
public class ReusedValueException extends PasswordValidationException
{
}
