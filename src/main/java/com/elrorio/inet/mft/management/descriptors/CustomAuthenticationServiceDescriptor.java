/*
 * Names a class to instantiate for authentication and holds an account template string. toString
 * returns fixed text prepared at class load by the positional XOR pass. getAuthentication loads
 * the named class reflectively on each call, so each caller gets a new object.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class CustomAuthenticationServiceDescriptor implements AuthenticationServiceDescriptor {
    
    private String authenticationClassName;
    private String accountTemplate;
    private static final String description;
    static {
        char[] keys = toKeyChars("");

        description = decrypt(keys);
    }

    public CustomAuthenticationServiceDescriptor(String authenticationClassName, String accountTemplate) {
        setAuthenticationClassName(authenticationClassName);
        setAccountTemplate(accountTemplate);
    }

    public CustomAuthenticationServiceDescriptor() {
    }

    public String getAuthenticationClassName() {
        // Returns the empty string while unset, so this getter never yields null.
        return authenticationClassName != null ? authenticationClassName : "";
    }

    public void setAuthenticationClassName(String authenticationClassName) {
        Assert.isValidString(authenticationClassName);
        this.authenticationClassName = authenticationClassName;
    }

    public Object getAuthentication() throws Exception {
        // Reads the field directly, not the getter, so the empty-string fallback does not apply.
        // The no-argument constructor runs through newInstance, and any reflection exception
        // propagates through the throws clause.
        return Class.forName(authenticationClassName).newInstance();
    }

    public String getAccountTemplate() {
        return accountTemplate;
    }

    public void setAccountTemplate(String accountTemplate) {
        // Stored without any check; null is kept and returned as is.
        this.accountTemplate = accountTemplate;
    }

    public String toString() {
        return description;
    }

    /**
     * Accepts the directory but stores nothing, so the call has no effect on this descriptor.
     */
    public void setAccountsDirectory(String directory) {
    }

    private static char[] toKeyChars(String str) {
        char[] keys = str.toCharArray();
        
        if (keys.length == 1) {
            // Only a one-character input is changed here.
            keys[0] ^= 0x1d;
        }

        return keys;
    }

    // XORs each character with a repeating five-value key
    private static String decrypt(char[] chars) {
        for (int i = 0; i < chars.length; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 43;
                    break;
                case 1:
                    key = 51;
                    break;
                case 2:
                    key = 116;
                    break;
                case 3:
                    key = 91;
                    break;
                default:
                    key = 29;
            }

            // For index 2, key 116 is used; index 7 maps back to the same key.
            chars[i] = (char) (chars[i] ^ key);
        }

        return new String(chars).intern();
    }
}
