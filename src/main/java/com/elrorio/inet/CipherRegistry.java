/*
 * Maps case-insensitive tags to cipher descriptions holding an algorithm and a key size, and hands
 * out Cipher objects built from them. Each lookup upper-cases the tag and goes through lookup,
 * which asserts that the tag is registered; register asserts the opposite, so a tag can be added
 * only once until it is unregistered. A shared instance comes from getInstance, and the copy
 * constructor starts a separate registry from another one's entries.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

public class CipherRegistry {
    /**
     * Created on the first getInstance call; the method is synchronized, so concurrent first calls
     * get the same object.
     */
    private static CipherRegistry instance = null;
    /**
     * Keys are upper-cased tags; values are CipherSpec2 entries built with the tag as given.
     */
    private final HashMap entries = new HashMap();

    /**
     * Index 0 is used when a tag is missing, index 1 when a tag is registered twice.
     */
    private static final String[] messages = {
            decode(toXorChars("")),
            decode(toXorChars(""))
    };

    public static synchronized CipherRegistry getInstance() {
        if (instance == null) {
            instance = new CipherRegistry();
        }

        return instance;
    }

    public CipherRegistry() {
    }

    /**
     * putAll copies the map entries, so both registries hold the same CipherSpec2 objects, but a
     * later register or unregister affects only one of them.
     */
    public CipherRegistry(CipherRegistry source) {
        Assert.notNull(source);

        this.entries.putAll(source.entries);
    }

    public void register(String tag, String algorithm, int keySize) {
        Assert.isTrue(!isRegistered(tag), messages[1]);

        // Case does not matter: registering "aes" and then "AES" fails the assertion, since both
        // map to the same key.
        this.entries.put(tag.toUpperCase(), new CipherSpec2(tag, algorithm, keySize));
    }

    public void unregister(String tag) {
        Assert.isTrue(isRegistered(tag), messages[0]);

        this.entries.remove(tag.toUpperCase());
    }

    public void clear() {
        this.entries.clear();
    }

    public boolean isRegistered(String tag) {
        return this.entries.containsKey(tag.toUpperCase());
    }

    public Cipher getCipher(String tag) throws NoSuchAlgorithmException, NoSuchPaddingException {
        return lookup(tag).newCipher();
    }

    public Cipher getEncryptCipher(String tag, CipherParameters cipherParameters) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeyException {
        // Mode 1 equals Cipher.ENCRYPT_MODE; getDecryptCipher passes 2, which equals
        // Cipher.DECRYPT_MODE.
        return lookup(tag).initCipher(cipherParameters, 1);
    }

    public Cipher getDecryptCipher(String tag, CipherParameters cipherParameters) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeyException {
        return lookup(tag).initCipher(cipherParameters, 2);
    }

    public String getAlgorithm(String tag) {
        return lookup(tag).getAlgorithm();
    }

    public int getKeySize(String tag) {
        return lookup(tag).getKeySize();
    }

    /**
     * Every getter goes through here, so an unregistered tag fails the assertion before any cipher
     * is created.
     */
    private CipherSpec2 lookup(String tag) {
        Assert.isTrue(isRegistered(tag), messages[0]);

        return (CipherSpec2) this.entries.get(tag.toUpperCase());
    }

    private static char[] toXorChars(String s) {
        char temp[] = s.toCharArray();
        if (temp.length == 1)
            temp[0] = (char) (temp[0] ^ 36);
        return temp;
    }

    /**
     * One-character input is first XOR-ed with 36; then each character is XOR-ed by the mask for
     * its index modulo 5, so index 6 gives 1 and mask 127.
     */
    private static String decode(char temp[]) {
        for (int i = 0; i < temp.length; i++) {
            int mask;
            switch (i % 5) {
                case 1: // '\001'
                    mask = 127;
                    break;

                case 3: // '\003'
                    mask = 85;
                    break;

                case 2: // '\002'
                    mask = 69;
                    break;

                case 0: // '\0'
                    mask = 80;
                    break;

                default:
                    mask = 36;
                    break;
            }
            temp[i] = (char) (temp[i] ^ mask);
        }

        return (new String(temp)).intern();
    }
}
