package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;

/**
 * <code>SecurityService</code> settings
 *
 */
public class SecurityServiceConfiguration {

    private IPAccessRule[] rules;
    private Long authenticationTimeout;
    private Integer maxAuthenticationAttempts;
    private Long maxAuthenticationTimeout;
    private Long restoringTimeout;

    private final static String[] messages = {decodeToString(toXorChars("")),
            decodeToString(toXorChars("")), decodeToString(toXorChars(""))};

    public SecurityServiceConfiguration(IPAccessRule[] rules, Long authenticationTimeout,
                                        Integer maxAuthenticationAttempts,
                                        Long maxAuthenticationTimeout, Long restoringTimeout) {
        setRules(rules);
        setAuthenticationTimeout(authenticationTimeout);
        setMaxAuthenticationAttempts(maxAuthenticationAttempts);
        setMaxAuthenticationTimeout(maxAuthenticationTimeout);
        setRestoringTimeout(restoringTimeout);
    }

    public SecurityServiceConfiguration() {
    }

    /**
     * Returns ip access rules.
     *
     * @return ip access rules
     */
    public IPAccessRule[] getRules() {
        return rules;
    }

    /**
     * Assigns ip access rules.
     *
     * @param rules <code>IPAccessRule</code>s
     * @throws IllegalArgumentException on <code>null</code> rules
     */
    public void setRules(IPAccessRule[] rules) {
        Assert.notNull(rules);
        this.rules = rules;
    }

    /**
     * Returns authentication timeout.
     *
     * @return authentication timeout
     */
    public Long getAuthenticationTimeout() {
        return authenticationTimeout;
    }

    /**
     * Assigns authentication timeout.
     *
     * @param authenticationTimeout authentication timeout
     * @throws IllegalArgumentException on non-positive timeout
     */
    public void setAuthenticationTimeout(Long authenticationTimeout) {
        Assert.isTrue(authenticationTimeout == null || authenticationTimeout > 0, messages[0]);
        this.authenticationTimeout = authenticationTimeout;
    }

    /**
     * Returns max authentication attempts.
     *
     * @return max authentication attempts
     */
    public Integer getMaxAuthenticationAttempts() {
        return maxAuthenticationAttempts;
    }

    /**
     * Assigns max authentication attempts.
     *
     * @param maxAuthenticationAttempts authentication attempts
     * @throws IllegalArgumentException on non-positive count
     */
    public void setMaxAuthenticationAttempts(Integer maxAuthenticationAttempts) {
        Assert.isTrue(maxAuthenticationAttempts == null || maxAuthenticationAttempts > 0, messages[2]);
        this.maxAuthenticationAttempts = maxAuthenticationAttempts;
    }

    /**
     * Returns max authentication timeout.
     *
     * @return max authentication timeout
     */
    public Long getMaxAuthenticationTimeout() {
        return maxAuthenticationTimeout;
    }

    /**
     * Assigns max authentication timeout.
     *
     * @param maxAuthenticationTimeout maximum authentication timeout
     * @throws IllegalArgumentException on non-positive timeout
     */
    public void setMaxAuthenticationTimeout(Long maxAuthenticationTimeout) {
        Assert.isTrue(maxAuthenticationTimeout == null || maxAuthenticationTimeout > 0, messages[0]);
        this.maxAuthenticationTimeout = maxAuthenticationTimeout;
    }

    /**
     * Returns restoring timeout.
     *
     * @return restoring timeout
     */
    public Long getRestoringTimeout() {
        return restoringTimeout != null ? restoringTimeout : new Long(0);
    }

    /**
     * Assigns restoring timeout.
     *
     * @param restoringTimeout restoring timeout
     * @throws IllegalArgumentException on negative timeout
     */
    public void setRestoringTimeout(Long restoringTimeout) {
        Assert.isTrue(restoringTimeout == null || restoringTimeout.intValue() >= 0, messages[1]);
        this.restoringTimeout = restoringTimeout;
    }

    // string decoding helpers
    private static char[] toXorChars(String signature) {
        char[] chars = signature.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ '(');
        }
        return chars;
    }

    private static String decodeToString(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            chars[i] = (char) (chars[i] ^ new char[]{
                38, 35, 54, 62, 40
            }[i % 5]);
        }
        return new String(chars).intern();
    }

}
