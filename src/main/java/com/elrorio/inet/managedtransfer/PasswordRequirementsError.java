package com.elrorio.inet.managedtransfer;

/** The {@link PasswordPolicyException} that the password policy service reports. */
public class PasswordRequirementsError extends PasswordPolicyException {

    /**
     * Same rules as the parent; only the type tells the source apart.
     */
    public PasswordRequirementsError(Integer minLength, boolean upperCase, boolean lowerCase, boolean digits, boolean specialChars) {
        super(minLength, upperCase, lowerCase, digits, specialChars);
    }
}
