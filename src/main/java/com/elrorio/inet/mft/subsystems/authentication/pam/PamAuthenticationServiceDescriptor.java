/*
 * Mutable holder for the settings of a PAM authentication service: whether debug logging is on and
 * which account template, if any, creates missing accounts. The two-argument constructor goes
 * through the setters, and the no-argument constructor leaves the defaults of false and null.
 * toString returns a fixed display name. The public static debugFlag is shared state that the
 * service and panel classes in this package read and change.
 */
package com.elrorio.inet.mft.subsystems.authentication.pam;

import com.elrorio.inet.mft.management.descriptors.AuthenticationServiceDescriptor;

public class PamAuthenticationServiceDescriptor implements AuthenticationServiceDescriptor {

    private boolean debugEnabled;
    /**
     * A null value means accounts are not created automatically by the service built from this
     * descriptor.
     */
    private String accountTemplate;

    private static final String displayName = decodeString(encodeChars(""));
    /**
     * Public and mutable, so any class can change it; the service constructor and the editor panel
     * read it.
     */
    public static boolean debugFlag = false;

    public PamAuthenticationServiceDescriptor(boolean debugEnabled, String accountTemplate) {
        setDebugEnabled(debugEnabled);
        setAccountTemplate(accountTemplate);
    }

    /**
     * Leaves debugEnabled false and accountTemplate null until the setters are called.
     */
    public PamAuthenticationServiceDescriptor() {

    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    public void setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
    }

    public String getAccountTemplate() {
        return accountTemplate;
    }

    public void setAccountTemplate(String accountTemplate) {
        this.accountTemplate = accountTemplate;
    }

    @Override
    public String toString() {
        return displayName;
    }

    // First step of decoding the XOR-obfuscated string constants.
    private static char[] encodeChars(String s) {
        // A one-character input is XORed with 0x32; any other length is returned unchanged as a
        // new array.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x32;
        }
        return chars;
    }

    // XORs each character with a five-value rotating key.
    private static String decodeString(char[] chars) {
        // Changes the given array in place, keying each character on its index mod 5, then interns
        // the result.
        int length = chars.length;
        for (int j = 0; length > j; ++j) {
            char ch = chars[j];
            int ch2;
            switch (j % 5) {
                case 0:
                    ch2 = 22;
                    break;
                case 1:
                    ch2 = 28;
                    break;
                case 2:
                    ch2 = 3;
                    break;
                case 3:
                    ch2 = 20;
                    break;
                default:
                    ch2 = 50;
                    break;
            }
            chars[j] = (char) (ch ^ ch2);
        }
        return new String(chars).intern();
    }

}
