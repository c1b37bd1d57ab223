/*
 * Command carrying the material of a key exchange: a seed and ten byte arrays (prime, generator,
 * public, private and shared values for two sides, IV and MAC), plus a compression flag and a
 * timestamp. The String[] constructor converts each list with AlgorithmSelector.toBytes and
 * supplies a fresh random seed before delegating to the byte[] constructor, which checks every
 * array for null. Each *Strings getter converts its field back with AlgorithmSelector.toNames.
 * getParametersString renders every field except the seed, and accept hands the command to a
 * KeyExchangeCommandHandler.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

import java.security.SecureRandom;

public final class KeyExchangeCommand extends CommandBase {
    /**
     * Length in bytes of the seed that randomKey produces.
     */
    public static final int BLOCK_SIZE = 16;
    /**
     * The only array the String[] constructor does not derive from its arguments.
     */
    private final byte[] seed;
    private final byte[] prime;
    private final byte[] generator;
    private final byte[] publicKeyA;
    private final byte[] publicKeyB;
    private final byte[] privateKeyA;
    private final byte[] privateKeyB;
    private final byte[] sharedSecretA;
    private final byte[] sharedSecretB;
    private final byte[] iv;
    private final byte[] mac;
    private final boolean compressed;
    private final long timestamp;
    private static final String[] strings = new String[]{decodeChars(xorChars("")), decodeChars(xorChars("")),
            decodeChars(xorChars("")), decodeChars(xorChars("")),
            decodeChars(xorChars("")), decodeChars(xorChars("")),
            decodeChars(xorChars("")), decodeChars(xorChars("")),
            decodeChars(xorChars("")), decodeChars(xorChars("")),
            decodeChars(xorChars("")), decodeChars(xorChars("")),
            decodeChars(xorChars("")), decodeChars(xorChars(""))};

    /**
     * Makes a new SecureRandom on each call and fills 16 bytes from it.
     */
    private static byte[] randomKey() {
    	byte[] bytes = new byte[BLOCK_SIZE];
        new SecureRandom().nextBytes(bytes);
        return bytes;
    }

    /**
     * Every array must be non-null; each is stored as passed, not copied, so later changes by the
     * caller show through the getters.
     */
    public KeyExchangeCommand(Session session, byte[] seed, byte[] prime, byte[] generator, byte[] publicKeyA, byte[] publicKeyB, byte[] privateKeyA, byte[] privateKeyB, byte[] sharedSecretA, byte[] sharedSecretB, byte[] iv, byte[] mac, boolean compressed, long timestamp) {
        super(session);
        Assert.notNull(seed);
        this.seed = seed;
        Assert.notNull(prime);
        this.prime = prime;
        Assert.notNull(generator);
        this.generator = generator;
        Assert.notNull(publicKeyA);
        this.publicKeyA = publicKeyA;
        Assert.notNull(publicKeyB);
        this.publicKeyB = publicKeyB;
        Assert.notNull(privateKeyA);
        this.privateKeyA = privateKeyA;
        Assert.notNull(privateKeyB);
        this.privateKeyB = privateKeyB;
        Assert.notNull(sharedSecretA);
        this.sharedSecretA = sharedSecretA;
        Assert.notNull(sharedSecretB);
        this.sharedSecretB = sharedSecretB;
        Assert.notNull(iv);
        this.iv = iv;
        Assert.notNull(mac);
        this.mac = mac;
        this.compressed = compressed;
        this.timestamp = timestamp;
    }

    /**
     * All ten lists are converted with AlgorithmSelector.toBytes before the main constructor runs,
     * so its null checks apply to the converted arrays; because the seed comes from randomKey, two
     * commands built from the same lists get different seeds.
     */
    public KeyExchangeCommand(Session session, String[] prime, String[] generator, String[] publicKeyA, String[] publicKeyB, String[] privateKeyA, String[] privateKeyB, String[] sharedSecretA, String[] sharedSecretB, String[] iv, String[] mac, boolean compressed, long timestamp) {
        this(session, randomKey(), AlgorithmSelector.toBytes(prime), AlgorithmSelector.toBytes(generator), AlgorithmSelector.toBytes(publicKeyA), AlgorithmSelector.toBytes(publicKeyB), AlgorithmSelector.toBytes(privateKeyA), AlgorithmSelector.toBytes(privateKeyB), AlgorithmSelector.toBytes(sharedSecretA), AlgorithmSelector.toBytes(sharedSecretB), AlgorithmSelector.toBytes(iv), AlgorithmSelector.toBytes(mac), compressed, timestamp);
    }

    /**
     * Returns the stored array itself, as every byte[] getter here does.
     */
    public byte[] getSeed() {
        return seed;
    }

    public byte[] getPrime() {
        return prime;
    }

    /**
     * Converts on each call with AlgorithmSelector.toNames; the other *Strings getters do the same
     * for their own fields.
     */
    public String[] getPrimeStrings() {
        return AlgorithmSelector.toNames(prime);
    }

    public byte[] getGenerator() {
        return generator;
    }

    public String[] getGeneratorStrings() {
        return AlgorithmSelector.toNames(generator);
    }

    public byte[] getPublicKeyA() {
        return publicKeyA;
    }

    public String[] getPublicKeyAStrings() {
        return AlgorithmSelector.toNames(publicKeyA);
    }

    public byte[] getPublicKeyB() {
        return publicKeyB;
    }

    public String[] getPublicKeyBStrings() {
        return AlgorithmSelector.toNames(publicKeyB);
    }

    public byte[] getPrivateKeyA() {
        return privateKeyA;
    }

    public String[] getPrivateKeyAStrings() {
        return AlgorithmSelector.toNames(privateKeyA);
    }

    public byte[] getPrivateKeyB() {
        return privateKeyB;
    }

    public String[] getPrivateKeyBStrings() {
        return AlgorithmSelector.toNames(privateKeyB);
    }

    public byte[] getSharedSecretA() {
        return sharedSecretA;
    }

    public String[] getSharedSecretAStrings() {
        return AlgorithmSelector.toNames(sharedSecretA);
    }

    public byte[] getSharedSecretB() {
        return sharedSecretB;
    }

    public String[] getSharedSecretBStrings() {
        return AlgorithmSelector.toNames(sharedSecretB);
    }

    public byte[] getIv() {
        return iv;
    }

    public String[] getIvStrings() {
        return AlgorithmSelector.toNames(iv);
    }

    public byte[] getMac() {
        return mac;
    }

    public String[] getMacStrings() {
        return AlgorithmSelector.toNames(mac);
    }

    public boolean isCompressed() {
        return compressed;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String getName() {
        return strings[13];
    }

    /**
     * Puts a label before each value: the inherited sequenceNumber first, then the ten arrays in
     * field order through AlgorithmSelector.format, then compressed and timestamp. Labels are
     * taken from strings in the order 8, 10, 3, 6, 11, 1, 4, 5, 7, 9, 12, 0, 2, and strings[13] is
     * the name, so adding a field means choosing its label index with care.
     */
    @Override
    public String getParametersString() {
        return strings[8] + sequenceNumber + strings[10] + AlgorithmSelector.format(prime) + strings[3] + AlgorithmSelector.format(generator) + strings[6] + AlgorithmSelector.format(publicKeyA) + strings[11] + AlgorithmSelector.format(publicKeyB) + strings[1] + AlgorithmSelector.format(privateKeyA) + strings[4] + AlgorithmSelector.format(privateKeyB) + strings[5] + AlgorithmSelector.format(sharedSecretA) + strings[7] + AlgorithmSelector.format(sharedSecretB) + strings[9] + AlgorithmSelector.format(iv) + strings[12] + AlgorithmSelector.format(mac) + strings[0] + compressed + strings[2] + timestamp;
    }

    /**
     * The cast throws ClassCastException for a handler that does not implement
     * KeyExchangeCommandHandler.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((KeyExchangeCommandHandler) handler).onKeyExchangeCommand(this);
    }

    /**
     * Changes a one-character input only, by XOR with 'h' (104, the same as decodeChars's default
     * key); other lengths come back as they are.
     */
    private static char[] xorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 'h');
        }
        return chars;
    }

    /**
     * XORs each char in place with the key for its index modulo 5, so index 13 uses the key for 3,
     * and returns the interned string.
     */
    private static String decodeChars(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 68;
                    break;
                case 1:
                    key = 24;
                    break;
                case 2:
                    key = 6;
                    break;
                case 3:
                    key = 89;
                    break;
                default:
                    key = 104;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
