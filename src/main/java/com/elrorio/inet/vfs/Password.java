package com.elrorio.inet.vfs;

import com.elrorio.MD5MessageDigest;
import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.StringTools;

import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Hashed password with a history of previous hashes.
 */
public class Password {

    /**
     * max password history
     */
    private static final int MAX_HISTORY = 100;

    private byte[] hash;

    private Date creationDate;

    private List history;

    private static final String[] strings = {
        decodeString(
            toKeyedChars("")
        ),
        decodeString(
            toKeyedChars("")
        )
    };

    /**
     * Creates a Password instance.
     * 
     * @param hash gets inited
     * @param creationDate gets inited
     * @param history gets inited
     */
    private Password(byte[] hash, Date creationDate, List history) {
        this.hash = hash;
        this.creationDate = creationDate;
        this.history = new LinkedList(history);
    }

    /**
     * Create void password instance
     */
    public Password() {
        super();

        hash = new byte[0];
        creationDate = null;
        history = new LinkedList();
    }

    /**
     * Create and hashes the given password string.
     * 
     * @param password the password to set.
     */
    public Password(char[] password) {
        this();

        setPassword(password);
    }

    /**
     * @param password gets cloned.
     */
    public Password(Password password) {
        this(password.hash, password.creationDate, password.history);
    }

    /**
     * Returns the hash.
     * 
     * @return Returns the hash.
     */
    public byte[] getHash() {
        return hash;
    }

    /**
     * Sets the hash.
     * 
     * @param hash The hash to set.
     */
    public void setHash(byte[] hash) {
        Assert.notNull(hash);

        this.hash = hash;
    }

    /**
     * Returns the creationDate.
     * 
     * @return Returns the creationDate.
     */
    public Date getCreationDate() {
        return creationDate;
    }

    /**
     * Sets the creationDate.
     * 
     * @param creationDate The creationDate to set.
     */
    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    /**
     * Returns the history.
     * 
     * @return Returns the history.
     */
    public List getHistory() {
        return history;
    }

    /**
     * Sets the history.
     * 
     * @param history The history to set.
     */
    public void setHistory(List history) {
        Assert.notNull(history);

        this.history = history;
    }

    /**
     * If this password instance is void.
     * 
     * @return true - void, false - not void.
     */
    public boolean isVoid() {
        return hash.length == 0;
    }

    /**
     * If this password instance is expired.
     * 
     * @param age how old (in millisec.) the password must be to be
     * considered expired.
     * @return true - is expired, false - is not.
     */
    public boolean isExpired(long age) {

        if (creationDate == null) {
            return false;
        }

        return age < System.currentTimeMillis()
            - creationDate.getTime();
    }

    /**
     * If this password will be expired within the given time frame.
     * 
     * @param period the time frame (in millisecs).
     * @param age how old (in millisec.) the password must be to be
     * considered expired.
     * @return true - will be expired, false - otherwise.
     */
    public boolean expiresIn(long period, long age) {
        if (creationDate == null) {
            return false;
        }

        return period >= age - (System.currentTimeMillis()
            - creationDate.getTime());
    }

    /**
     * Checks the given password against this.
     * 
     * @param password the password to check.
     * @return true - same, false - otherwise.
     */
    public boolean equals(char[] password) {
        Assert.notNull(password);

        return isVoid() || Arrays.equals(hash, computeHash(password));
    }

    /**
     * Sets the given password to this password instance.
     * 
     * @param password the password to set.
     */
    public void setPassword(char[] password) {

        byte[] newHash =
            password.length > 0
            ? computeHash(password)
            : new byte[0];

        if (!isVoid()) {

            history.add(0, HexFormat.formatData(hash));

            if (history.size() > MAX_HISTORY) {
                history.remove(history.size() - 1);
            }
        }

        hash = newHash;
        creationDate = new Date();
    }

    /**
     * Checks if the given password was already used as one of the last
     * <code>last</code> passwords.
     * 
     * @param password the password.
     * @param last how many passwords from the history must be checked.
     * @return true - was used, false - wasn't.
     */
    public boolean alreadyUsed(char[] password, int last) {

        Assert.greater(
            last,
            0L,
            strings[0]
        );

        String historyItemString =
            HexFormat.formatData(
                password.length > 0
                ? computeHash(password)
                : new byte[0]
            );

        if (!isVoid()
            && historyItemString.equals(HexFormat.formatData(hash))) {
            return true;
        }

        last -= 1;

        int j = Math.min(last, history.size());

        for (int i = 0; i < j; i++) {

            if (historyItemString.equals(history.get(i))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Hashing function.
     * 
     * @param password the password string.
     * @return the hash.
     */
    private byte[] computeHash(char[] password) {
        return
            new MD5MessageDigest().hash(
                StringTools.encode(
                    new String(password),
                    strings[1]
                )
            );
    }

    private static char[] toKeyedChars(String s) {
        char[] sarray = s.toCharArray();

        if (sarray.length == 1) {
            sarray[0] ^= 'R';
        }

        return sarray;
    }

    private static String decodeString(char[] c) {
        char[] keys = {'V', 'k', 20, 'o', 'R'};

        for (int i = 0, len = c.length; i < len; i++) {
            c[i] ^= keys[i % keys.length];
        }

        return new String(c).intern();
    }
}
