package com.elrorio.inet.mft.management.client.gui;

/**
 * A new password that breaks the domain's password rules: holds the rules in force, the least
 * length and whether upper case letters, lower case letters, digits and other signs
 * are required (the first to fourth rules), for the message that tells them to the user.
 */
public class PasswordRulesException extends GuiException {

    private final Integer minLength;

    private final boolean firstRule;

    private final boolean secondRule;

    private final boolean thirdRule;

    private final boolean fourthRule;

    /**
     * minLength may be null because it is an Integer.
     */
    public PasswordRulesException(Integer minLength, boolean firstRule, boolean secondRule, boolean thirdRule, boolean fourthRule) {
        this.minLength = minLength;
        this.firstRule = firstRule;
        this.secondRule = secondRule;
        this.thirdRule = thirdRule;
        this.fourthRule = fourthRule;
    }

    public Integer getMinLength() {
        return minLength;
    }

    /**
     * minLength is not counted, so a breach of length alone gives false here.
     */
    public boolean hasViolations() {
        return firstRule || secondRule || thirdRule || fourthRule;
    }

    public boolean isFirstRuleViolated() {
        return firstRule;
    }

    public boolean isSecondRuleViolated() {
        return secondRule;
    }

    public boolean isThirdRuleViolated() {
        return thirdRule;
    }

    public boolean isFourthRuleViolated() {
        return fourthRule;
    }
}
