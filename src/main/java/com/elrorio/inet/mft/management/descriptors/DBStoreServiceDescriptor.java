/*
 * Holds a URL, username and password, and can be passed wherever a DatastoreServiceDescriptor,
 * DataSourceConfig or DataSourceInfoEvent is expected. toString returns fixed text built at class
 * load by the positional XOR pass. Identity rests on the URL alone: equals and hashCode read only
 * url, so differing credentials do not make two descriptors unequal. The copy constructor assigns
 * fields directly and skips the setters' Assert checks.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.datastore.DataSourceConfig;
import com.elrorio.inet.mft.datastore.DataSourceInfoEvent;
import com.elrorio.util.Assert;

public class DBStoreServiceDescriptor implements DatastoreServiceDescriptor, DataSourceConfig, DataSourceInfoEvent {
    
    private String url;
    private String username;
    private String password;
    private static final String description;
    static {
        char[] keys = toKeyChars("");

        description = decrypt(keys);
    }

    /**
     * Each value goes through its setter, so all three checks apply.
     */
    public DBStoreServiceDescriptor(final String url, final String username, final String password) {
        setUrl(url);
        setUsername(username);
        setPassword(password);
    }

    public DBStoreServiceDescriptor() {
    }

    /**
     * Strings are immutable, so sharing the references is enough for an independent copy. Unset
     * source fields arrive as null without any check.
     */
    public DBStoreServiceDescriptor(final DBStoreServiceDescriptor descriptor) {
        this.url = descriptor.url;
        this.username = descriptor.username;
        this.password = descriptor.password;
    }

    public String getUrl() {
        // Returns the empty string while unset, never null.
        return url != null ? url : "";
    }

    public void setUrl(final String url) {
        // The URL must pass isValidString, while username and password only need notNull, so empty
        // credentials are accepted.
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

    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }

        // Comparing getClass rather than using instanceof keeps subclass instances from ever being
        // equal to this class.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final DBStoreServiceDescriptor that = (DBStoreServiceDescriptor) o;

        // Uses the raw url field and ignores both credentials.
        return this.url.equals(that.url);
    }

    public int hashCode() {
        // Hashes the same single field equals compares, keeping the two consistent.
        return this.url.hashCode();
    }

    public String toString() {
        return description;
    }

    private static char[] toKeyChars(String str) {
        char[] keys = str.toCharArray();
        
        if (keys.length == 1) {
            // Only a one-character input is changed here.
            keys[0] ^= 0x71;
        }

        return keys;
    }

    // XORs each character with a repeating five-value key
    private static String decrypt(char[] chars) {
        for (int i = 0; i < chars.length; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 44;
                    break;
                case 1:
                    key = 123;
                    break;
                case 2:
                    key = 75;
                    break;
                case 3:
                    key = 43;
                    break;
                default:
                    key = 113;
            }

            // For index 2, key 75 is used; index 7 reuses it.
            chars[i] = (char) (chars[i] ^ key);
        }

        return new String(chars).intern();
    }
}
