package com.elrorio.inet.mft.security;

/** The settings of a domain's password policy; a null number means no such rule. */
public interface PasswordPolicy {

    Integer getMinPasswordLength();

    /**
     * The age is a Long, unlike the other numbers; this interface fixes no unit for it.
     */
    Long getMaxPasswordAge();

    Integer getPasswordExpirationNotificationDays();

    Integer getEqualPasswordsHistoryLength();

    boolean isUppercaseRequired();

    boolean isLowercaseRequired();

    boolean isNumericRequired();

    boolean isNonAlphaNumericRequired();

    boolean isNonCompliantPasswordLoginDenied();
}
