/*
 * Carries database authentication settings: URL, username, password, SQL text, account template,
 * hasher class name and statement type. It also holds three class constants built at load by the
 * positional XOR pass. String getters return the empty string for unset fields; getAccountTemplate
 * and getStatementType return raw values. The copy constructor goes through the full constructor,
 * so copied values meet the same setter checks as fresh input. getHasher creates a new Hasher
 * instance from the class name on each call, or returns null when no usable name is set.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.authentication.Hasher;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

public class DBAuthenticationServiceDescriptor implements AuthenticationServiceDescriptor {
    
    /**
     * Public constants built in the static block; setStatementType does not compare its argument
     * against them.
     */
    public final static  String QUERY_STATEMENT;
    public final static  String STORED_PROCEDURE_STATEMENT;
    private              String url;
    private              String username;
    private              String password;
    private              String sql;
    private              String accountTemplate;
    private              String hasherClassName;
    private              String statementType;
    private static final String description;
    static {
        // Each literal is transformed by its own decrypt call, and the index restarts at 0 each
        // time. So every string is keyed from position 0.
        char[] descriptionKeys = toKeyChars("");

        description = decrypt(descriptionKeys);

        char[] queryKeys = toKeyChars("");

        QUERY_STATEMENT = decrypt(queryKeys);

        char[] procedureKeys = toKeyChars("");

        STORED_PROCEDURE_STATEMENT = decrypt(procedureKeys);
    }

    /**
     * Setters run in declaration order. Url, username, password and sql are checked by Assert,
     * while the last three are stored unchecked.
     */
    public DBAuthenticationServiceDescriptor(String url,
                                             String username,
                                             String password,
                                             String sql,
                                             String accountTemplate,
                                             String hasherClassName,
                                             String statementType) {

        setUrl(url);
        setUsername(username);
        setPassword(password);
        setSql(sql);
        setAccountTemplate(accountTemplate);
        setHasherClassName(hasherClassName);
        setStatementType(statementType);
    }

    public DBAuthenticationServiceDescriptor() {
    }

    /**
     * Reads the raw fields rather than the getters. An unset field is therefore passed on as null,
     * not as the empty string, and then meets the matching setter's check.
     */
    public DBAuthenticationServiceDescriptor(DBAuthenticationServiceDescriptor descriptor) {
        this(
                descriptor.url,
                descriptor.username,
                descriptor.password,
                descriptor.sql,
                descriptor.accountTemplate,
                descriptor.hasherClassName,
                descriptor.statementType);

    }

    public String getUrl() {
        return url != null ? url : "";
    }

    public void setUrl(final String url) {
        // The URL must pass isValidString, while username, password and sql only need notNull, so
        // empty strings are accepted for those.
        Assert.isValidString(url);
        this.url = url;
    }

    public String getUsername() {
        return username != null ? username : "";
    }

    public void setUsername(final String username) {
        Assert.notNull(username);
        this.username = username;
    }

    public String getPassword() {
        return password != null ? password : "";
    }

    public void setPassword(final String password) {
        Assert.notNull(password);
        this.password = password;
    }

    public String getSql() {
        return sql != null ? sql : "";
    }

    public void setSql(final String sql) {
        Assert.notNull(sql);
        this.sql = sql;
    }

    public String getAccountTemplate() {
        return accountTemplate;
    }

    public void setAccountTemplate(String accountTemplate) {
        this.accountTemplate = accountTemplate;
    }

    public String getHasherClassName() {
        return hasherClassName != null ? hasherClassName : "";
    }

    public void setHasherClassName(final String hasherClassName) {
        // No check is applied; null or empty strings are handled later by getHasher.
        this.hasherClassName = hasherClassName;
    }

    public Hasher getHasher() throws Exception {
        // When StringTools.isValidString rejects the name, returns null without loading any class.
        // Otherwise it loads the class, creates it through its no-argument constructor and casts
        // it. A class that is not a Hasher throws ClassCastException.
        return StringTools.isValidString(hasherClassName) ? (Hasher) Class.forName(hasherClassName).newInstance() : null;
    }

    public String getStatementType() {
        // Unlike most getters here, returns the raw field, which may be null.
        return statementType;
    }

    public void setStatementType(String statementType) {
        this.statementType = statementType;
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
            keys[0] ^= 0x63;
        }

        return keys;
    }

    // XORs each character with a repeating five-value key
    private static String decrypt(char[] chars) {
        for (int i = 0; i < chars.length; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 64;
                    break;
                case 1:
                    key = 120;
                    break;
                case 2:
                    key = 55;
                    break;
                case 3:
                    key = 56;
                    break;
                default:
                    key = 99;
            }

            // For index 3, key 56 is used; index 4 falls to the default key 99.
            chars[i] = (char) (chars[i] ^ key);
        }

        return new String(chars).intern();
    }
}
