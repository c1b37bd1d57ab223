/*
 * Holds the settings for an NTLM authentication service: host, Windows domain and an optional
 * account template name. The host and domain setters reject invalid strings through
 * Assert.isValidString. The template setter accepts anything, including null. The no-argument
 * constructor leaves all three fields null until the setters are called.
 */
package com.elrorio.inet.mft.subsystems.authentication.ntlm;

import com.elrorio.inet.mft.management.descriptors.AuthenticationServiceDescriptor;
import com.elrorio.util.Assert;

public class NtlmServiceDescriptor implements AuthenticationServiceDescriptor {

    private String host;
    private String windowsDomain;
    private String accountTemplate;
    /**
     * Public, static and mutable, and shared across the package: NtlmAuthenticationService may
     * invert it, and NtlmServiceDescriptorPanel reads it in its constructor and in
     * selectAccountTemplate.
     */
    public static boolean flag;
    private static final String[] strings = {decodeString(xorChars("")),
                                                decodeString(xorChars("")),
                                                decodeString(xorChars("")),};

    public NtlmServiceDescriptor(String host, String windowsDomain, String accountTemplate) {
        // Goes through the setters so the same validation applies as with later changes.
        setHost(host);
        setWindowsDomain(windowsDomain);
        setAccountTemplate(accountTemplate);
    }

    public NtlmServiceDescriptor() {
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        Assert.isValidString(host);
        this.host = host;
    }

    public String getWindowsDomain() {
        return windowsDomain;
    }

    public void setWindowsDomain(String windowsDomain) {
        Assert.isValidString(windowsDomain);
        this.windowsDomain = windowsDomain;
    }

    public String getAccountTemplate() {
        return accountTemplate;
    }

    public void setAccountTemplate(String accountTemplate) {
        this.accountTemplate = accountTemplate;
    }

    @Override
    public String toString() {
        // Unlike the service's toString, no superclass text is appended, and a null template is
        // printed as null.
        return strings[0] +

               host +

                       '\'' +

               strings[2] +

               windowsDomain +

                       '\'' + strings[1]

               + accountTemplate +

               '\'' +

               "";
    }

    // Decodes the encoded string constants.
    private static char[] xorChars(String value) {
        char[] chars = value.toCharArray();
        // A one-character input is XORed with 45; any other length is returned unchanged.
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 45);
        }
        return chars;
    }

    /**
     * The key cycles every five characters through 'D', ':', 'Y', a quote and '-'; index 6 gives
     * position 1, so it uses ':'.
     */
    private static String decodeString(char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int position = index % 5;
            char key = (char) (position != 0 ? position != 1 ? position != 2 ? position != 3 ? '-' : '\'' : 'Y' : ':' : 'D');
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
