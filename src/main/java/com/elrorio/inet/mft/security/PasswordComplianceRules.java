/*
 * Takes each password policy setting through its own setter, matching the getters of
 * PasswordPolicy. The number settings are boxed, so null can be passed for a rule the policy
 * lacks. PasswordPolicy2.populateDescriptor hands one of these to copySettingsTo.
 */
package com.elrorio.inet.mft.security;

/** Receives the settings of a password policy. */
public interface PasswordComplianceRules {

    void setMinPasswordLength(Integer value);

    void setMaxPasswordAge(Long value);

    void setPasswordExpirationNotificationDays(Integer value);

    void setEqualPasswordsHistoryLength(Integer value);

    void setUppercaseRequired(boolean value);

    void setLowercaseRequired(boolean value);

    void setNumericRequired(boolean value);

    void setNonAlphaNumericRequired(boolean value);

    void setNonCompliantPasswordLoginDenied(boolean value);
}
