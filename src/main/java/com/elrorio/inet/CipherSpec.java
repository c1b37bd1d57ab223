/*
 * Describes one symmetric cipher choice (algorithm name, key length and block size) and builds
 * initialized javax.crypto Cipher objects for it. The block size is found once at construction by
 * creating a throwaway Cipher. createCipher makes a fresh Cipher on each call, using the provider
 * name from AlgorithmRegistry.nameOf when that is non-null and the default lookup otherwise. The
 * algorithm name held in messages[0] maps to a NullCipher instead.
 */
package com.elrorio.inet;

import javax.crypto.Cipher;
import javax.crypto.NullCipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class CipherSpec {

    public String algorithm;
    public int keyLength;
    public int blockSize;
    final AlgorithmRegistry provider;
    private static final String[] messages = new String[]{
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
    };

    public CipherSpec(AlgorithmRegistry registry, String algorithm, int keyLength) {
        provider = registry;
        this.algorithm = algorithm;
        this.keyLength = keyLength;
        // Probing here makes the constructor throw IllegalArgumentException for a name no provider
        // supports, rather than failing at first use.
        this.blockSize = detectBlockSize();
    }

    public Cipher createCipher(byte[] key, byte[] iv, int opmode) throws WrappedIOException {
        if (algorithm.equals(messages[0])) {
            return new NullCipher();
        }
        try {
            Cipher cipher;
            if (AlgorithmRegistry.nameOf(provider)!= null) {
                cipher = Cipher.getInstance(algorithm, AlgorithmRegistry.nameOf(provider));
            } else {
                cipher = Cipher.getInstance(algorithm);
            }
            initCipher(cipher, opmode, key, iv);
            return cipher;
        } catch (Exception ex) {
            throw new WrappedIOException(ex);
        }
    }

    private int detectBlockSize() {
        if (algorithm.equals(messages[0])) {
            return new NullCipher().getBlockSize();
        }
        try {
            Cipher cipher;
            if (AlgorithmRegistry.nameOf(provider)!= null) {
                cipher = Cipher.getInstance(algorithm, AlgorithmRegistry.nameOf(provider));
            } else {
                cipher = Cipher.getInstance(algorithm);
            }
            return cipher.getBlockSize();
        } catch (Exception ignore) {
            throw new IllegalArgumentException(messages[1] + algorithm);
        }
    }

    private void initCipher(Cipher cipher, int opmode, byte[] key, byte[] iv) throws Exception {
        String algorithm = cipher.getAlgorithm();
        // Turns a transformation such as AES/CBC/NoPadding into AES for the key spec; a bare name
        // with no slash is kept as is.
        int idx = algorithm.indexOf('/');
        if (idx > 0) {
            algorithm = algorithm.substring(0, idx);
        }
        // The IV argument is wrapped in an IvParameterSpec on every call.
        cipher.init(opmode, new SecretKeySpec(key, algorithm), new IvParameterSpec(iv));
    }

    /**
     * A one-character input gets an extra XOR with 'I'; decodeString then applies a five-char key
     * cycled by index modulo 5 and interns the result.
     */
    private static char[] decodeChars(String string) {
        char[] arr = string.toCharArray();
        if (arr.length == 1) {
            arr[0] ^= 'I';
        }
        return arr;
    }

    private static String decodeString(char[] arr) {
        int i = 0;
        for (int to = arr.length; i < to; i++) {
            arr[i] ^= i % 5 == 0 ? '\\' : i % 5 == 1 ? 'C' : i % 5 == 2 ? 'v' : i % 5 == 3 ? '\'' : 'I';
        }
        return new String(arr).intern();
    }

}
