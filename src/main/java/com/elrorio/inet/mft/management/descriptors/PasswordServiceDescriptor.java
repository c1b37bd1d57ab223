/*
 * Stores a domain's password rules and checks candidate passwords against them; each assert method
 * throws on the rule it covers. Boxed settings left null switch their check off: a null minimum
 * length skips assertLengthValid, and a null history length skips assertNotRepeated. The four
 * character-class checks scan the char array and stop at the first matching char. When their flag
 * is false they return before scanning. The max age, notification days and login-denied flag are
 * only stored and read here, not used by any check.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.security.PasswordComplianceRules;
import com.elrorio.inet.mft.security.PasswordPolicy;
import com.elrorio.inet.vfs.Account;

public class PasswordServiceDescriptor implements ServiceDescriptor, PasswordPolicy, PasswordComplianceRules {

    /**
     * Null means no minimum. It is unboxed only inside assertLengthValid, after the null test.
     */
    private Integer minPasswordLength;
    private Long maxPasswordAge;
    private Integer passwordExpirationNotificationDays;
    /**
     * Number of past passwords handed to the account's history lookup. Null turns the repeat check
     * off.
     */
    private Integer equalPasswordsHistoryLength;

    private boolean uppercaseRequired;
    private boolean lowercaseRequired;
    private boolean numericRequired;
    private boolean nonAlphaNumericRequired;

    /**
     * Only stored here. No assert method reads it.
     */
    private boolean nonCompliantPasswordLoginDenied;

    public Integer getMinPasswordLength() {
        return minPasswordLength;
    }

    public void setMinPasswordLength(Integer value) {
        this.minPasswordLength = value;
    }

    public Long getMaxPasswordAge() {
        return maxPasswordAge;
    }

    public void setMaxPasswordAge(Long value) {
        this.maxPasswordAge = value;
    }

    public Integer getPasswordExpirationNotificationDays() {
        return passwordExpirationNotificationDays;
    }

    public void setPasswordExpirationNotificationDays(Integer value) {
        this.passwordExpirationNotificationDays = value;
    }

    public Integer getEqualPasswordsHistoryLength() {
        return equalPasswordsHistoryLength;
    }

    public void setEqualPasswordsHistoryLength(Integer value) {
        this.equalPasswordsHistoryLength = value;
    }

    public boolean isUppercaseRequired() {
        return uppercaseRequired;
    }

    public void setUppercaseRequired(boolean value) {
        this.uppercaseRequired = value;
    }

    public boolean isLowercaseRequired() {
        return lowercaseRequired;
    }

    public void setLowercaseRequired(boolean value) {
        this.lowercaseRequired = value;
    }

    public boolean isNumericRequired() {
        return numericRequired;
    }

    public void setNumericRequired(boolean value) {
        this.numericRequired = value;
    }

    public boolean isNonAlphaNumericRequired() {
        return nonAlphaNumericRequired;
    }

    public void setNonAlphaNumericRequired(boolean value) {
        this.nonAlphaNumericRequired = value;
    }

    public boolean isNonCompliantPasswordLoginDenied() {
        return nonCompliantPasswordLoginDenied;
    }

    public void setNonCompliantPasswordLoginDenied(boolean value) {
        this.nonCompliantPasswordLoginDenied = value;
    }

    public String toString() {
        return strings[2];
    }

    /**
     * Example: with minPasswordLength 8, a 3-char value fails with the message strings[5], then 8,
     * then strings[6]. A value of exactly 8 chars passes, because the test is strictly less-than.
     * A null array throws NullPointerException when a minimum is set.
     */
    public void assertLengthValid(char[] value) throws PasswordServiceDescriptor.BadPasswordException {
        if(minPasswordLength != null) {
            if(value.length < minPasswordLength)
                throw new PasswordServiceDescriptor.BadPasswordException(strings[5] + minPasswordLength + strings[6]);
        }
    }

    public void assertUppercaseIncluded(char[] value) throws PasswordServiceDescriptor.BadPasswordException {
        if(!uppercaseRequired)
            return;

        final char[] chars = value;
        // Returns at the first char Character.isUpperCase accepts. An empty array with the flag on
        // falls through to the throw.
        for(int i = 0; i < chars.length; i++) {
            if(Character.isUpperCase(chars[i]))
                return;
        }

        throw new PasswordServiceDescriptor.BadPasswordException(strings[1]);
    }

    public void assertLowercaseIncluded(char[] value) throws PasswordServiceDescriptor.BadPasswordException {
        if(!lowercaseRequired)
            return;

        final char[] chars = value;
        // Returns at the first lowercase char. An empty or all-uppercase array, such as "ABC",
        // reaches the throw.
        for(int i = 0; i < chars.length; i++) {
            if(Character.isLowerCase(chars[i]))
                return;
        }

        throw new PasswordServiceDescriptor.BadPasswordException(strings[4]);
    }

    public void assertNumericIncluded(char[] value) throws PasswordServiceDescriptor.BadPasswordException {
        if(!numericRequired)
            return;

        final char[] chars = value;
        for(int i = 0; i < chars.length; i++) {
            // Character.isDigit accepts any Unicode decimal digit, not only 0 to 9.
            if(Character.isDigit(chars[i]))
                return;
        }

        throw new PasswordServiceDescriptor.BadPasswordException(strings[0]);
    }

    public void assertNonAlphaNumericIncluded(char[] value) throws PasswordServiceDescriptor.BadPasswordException {
        if(!nonAlphaNumericRequired)
            return;

        final char[] chars = value;
        for(int i = 0; i < chars.length; i++) {
            // Any char that is neither a letter nor a digit counts, including a space. For
            // example, "abc1" fails and "abc!" passes.
            if(!Character.isLetterOrDigit(chars[i]))
                return;
        }

        throw new PasswordServiceDescriptor.BadPasswordException(strings[3]);
    }

    public void assertNotRepeated(char[] value, Account account) throws PasswordServiceDescriptor.PasswordRepeatedException {
        if(equalPasswordsHistoryLength != null) {
            // Delegates the comparison to the account's password record, passing the raw chars and
            // the configured history count. It needs a non-null account when history is set.
            if(account.password().alreadyUsed(value, equalPasswordsHistoryLength))
                throw new PasswordServiceDescriptor.PasswordRepeatedException();
        }
    }

    /**
     * Message table read by the methods above: 0 numeric, 1 uppercase, 2 toString, 3
     * non-alphanumeric, 4 lowercase. Entries 5 and 6 surround the minimum length.
     */
    private static final String[] strings = {
        decrypt(toXorChars(
            "")),
        decrypt(toXorChars(
            "")),
        decrypt(toXorChars(
            "")),
        decrypt(toXorChars(
            "")),
        decrypt(toXorChars(
            "")),
        decrypt(toXorChars(
            "")),
        decrypt(toXorChars(
            ""))};

    private static char[] toXorChars(String _s_) {
        char[] _c_ = _s_.toCharArray();
        if (_c_.length == 1) {
            _c_[0] ^= 2;
        }
        return _c_;
    }

    /**
     * XORs each char in place with one of five keys chosen by index mod 5, then interns the
     * result. toXorChars first XORs a one-char input with the fifth key.
     */
    private static String decrypt(char[] _c_) {
        for (int i = 0, l = _c_.length; i < l; i++) {
            _c_[i] ^= (char)
                  ( i % 5 == 0 ? 11 :
                    i % 5 == 1 ? 13 :
                    i % 5 == 2 ? 75 :
                    i % 5 == 3 ? 40 :
                    2 );
        }
        return new String(_c_).intern();
    }

    /** A password that breaks the domain's password rules. */
    public static class BadPasswordException extends Exception {
        public BadPasswordException(String message) {
            super(message);
        }
    }

    /** A password that the account has used before, within the remembered history. */
    public static class PasswordRepeatedException extends Exception {
        public PasswordRepeatedException() {
        }
    }
}
