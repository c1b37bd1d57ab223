/*
 * An unchangeable record of a named, labelled byte payload, the algorithm it is encrypted with,
 * and a salt. The constructor and getters clone both arrays, so callers cannot alter the stored
 * bytes. decryptWith and reencrypt pass the payload through a cipher from a CipherRegistry and
 * return a new token, leaving this one as it is. The noAlgorithm value marks a payload as not
 * encrypted.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

public class EncryptedToken {
  private static final String[] strings;
  public static final String noAlgorithm;
  private final String alias;
  private final String label;
  private final String algorithm;
  private final byte[] salt;
  private final byte[] cipherText;

  public EncryptedToken(String alias, String label, String algorithm, byte[] salt, byte[] cipherText) {
    Assert.isValidString(alias);
    Assert.notNull(label);
    Assert.isValidString(algorithm);
    Assert.notNull(salt);
    Assert.notNull(cipherText);
    this.alias = alias;
    this.label = label;
    this.algorithm = algorithm;
    this.salt = salt != null ? salt.clone() : salt;
    this.cipherText = cipherText != null ? cipherText.clone() : cipherText;
  }

  public String getAlias() {
    return alias;
  }

  public String getLabel() {
    return label;
  }

  /**
   * The comparison ignores case, so the algorithm name matches noAlgorithm in any letter case.
   */
  public boolean hasCustomAlgorithm() {
    return !algorithm.equalsIgnoreCase(noAlgorithm);
  }

  public String getAlgorithm() {
    return algorithm;
  }

  public byte[] getSalt() {
    return salt.clone();
  }

  public byte[] getCipherText() {
    return cipherText.clone();
  }

  /**
   * Returns this same instance when the algorithm is noAlgorithm. Otherwise it decrypts and
   * returns a new token with noAlgorithm and the same salt. Any failure becomes a KeyLoadException
   * carrying only the message.
   */
  public EncryptedToken decryptWith(CipherRegistry cipherRegistry, CipherParameters parameters) throws KeyLoadException {
    Assert.notNull(cipherRegistry);
    Assert.notNull(parameters);
    if (!hasCustomAlgorithm()) {
      return this;
    } else {
      try {
        byte[] newCipherText = cipherRegistry.getDecryptCipher(algorithm, parameters).doFinal(cipherText);
        return new EncryptedToken(alias, label, noAlgorithm, salt, newCipherText);
      } catch (Exception e) {
        throw new KeyLoadException(e.getMessage());
      }
    }
  }

  /**
   * Encrypts the stored bytes as they stand, whatever the current algorithm, and returns a new
   * token under newAlgorithm with the same salt.
   */
  public EncryptedToken reencrypt(String newAlgorithm, CipherRegistry cipherRegistry, CipherParameters parameters) throws KeyLoadException {
    Assert.isValidString(newAlgorithm);
    Assert.notNull(cipherRegistry);
    Assert.notNull(parameters);
    try {
      byte[] newCipherText = cipherRegistry.getEncryptCipher(newAlgorithm, parameters).doFinal(cipherText);
      return new EncryptedToken(alias, label, newAlgorithm, salt, newCipherText);
    } catch (Exception e) {
      throw new KeyLoadException(e.getMessage());
    }
  }

  @Override
  public String toString() {
    // The alias is followed by a fixed separator and one of two fixed texts, chosen by
    // hasCustomAlgorithm.
    return alias + strings[2] + (hasCustomAlgorithm() ? strings[1] : strings[0]);
  }
  
  private static char[] decodeChars(String src) {
    char[] dst = src.toCharArray();
    if (dst.length == 1) {
      dst[0] ^= 87;
    }
    return dst;
  }

  private static String decodeString(char[] src) {
    for (int i=0, len=src.length; i<len; i++) {
      switch (i % 5) {
        case 0: src[i] ^= 94; break;
        case 1: src[i] ^= 118; break;
        case 2: src[i] ^= 60; break;
        case 3: src[i] ^= 70; break;
        case 4: src[i] ^= 87; break;
      }
    }
    return new String(src).intern();
  }

  static {
    strings = new String[] {
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    };
  
    // Set after strings in the same static block, so hasCustomAlgorithm works once the class is
    // loaded.
    noAlgorithm = decodeString(decodeChars(""));
  }

}
