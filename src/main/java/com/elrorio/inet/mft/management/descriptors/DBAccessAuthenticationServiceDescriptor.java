/*
 * Holds a URL and an account template string. toString returns fixed text prepared at class load
 * with the same positional XOR pass the other descriptors use. The URL getter substitutes the
 * empty string when unset; the template is stored and returned unchecked.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class DBAccessAuthenticationServiceDescriptor implements  AuthenticationServiceDescriptor {
    
    private String url;
    private String accountTemplate;
    private static final String description;
    static {
        char[] keys = toKeyChars("");

        description = decrypt(keys);
    }

    /**
     * Routes both values through their setters, so the URL meets the Assert check.
     */
    public DBAccessAuthenticationServiceDescriptor(String url, String accountTemplate) {
        setUrl(url);
        setAccountTemplate(accountTemplate);
    }

    public DBAccessAuthenticationServiceDescriptor() {
    }

    public String getUrl() {
        // Returns the empty string after the no-argument constructor, never null.
        return url != null ? url : "";
    }

    public void setUrl(String url) {
        Assert.isValidString(url);
        this.url = url;
    }

    public String getAccountTemplate() {
        return accountTemplate;
    }

    public void setAccountTemplate(String accountTemplate) {
        // No check is applied, so null is kept.
        this.accountTemplate = accountTemplate;
    }

    public String toString() {
        return description;
    }

    /**
     * Accepts the directory but stores nothing; the call has no effect here.
     */
    public void setAccountsDirectory(String directory) {
    }

    private static char[] toKeyChars(String str) {
        char[] keys = str.toCharArray();
        
        if (keys.length == 1) {
            // Only a one-character input is changed here.
            keys[0] ^= 0xd;
        }

        return keys;
    }

    // XORs each character with a repeating five-value key
    private static String decrypt(char[] chars) {
        for (int i = 0; i < chars.length; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 93;
                    break;
                case 1:
                    key = 15;
                    break;
                case 2:
                    key = 102;
                    break;
                case 3:
                    key = 98;
                    break;
                default:
                    key = 13;
            }

            // For index 0, key 93 is used, and again at 5, 10 and so on.
            chars[i] = (char) (chars[i] ^ key);
        }

        return new String(chars).intern();
    }
}
