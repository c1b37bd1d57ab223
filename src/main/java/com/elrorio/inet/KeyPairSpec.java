/*
 * Holds an algorithm name and public and private key specs, and builds a java.security KeyPair
 * from them on request. generateKeyPair looks up a KeyFactory for the algorithm on every call and
 * builds both keys from their specs. An unknown algorithm surfaces as NoSuchAlgorithmException,
 * and a spec the factory cannot use surfaces as InvalidKeySpecException.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

public class KeyPairSpec {

  public static int flowState;

  private String algorithm;
  /**
   * The null initializers are always replaced, because the constructor rejects null for both
   * specs.
   */
  private KeySpec publicSpec = null;
  private KeySpec privateSpec = null;

  public KeyPairSpec(String algorithm, KeySpec publicSpec, KeySpec privateSpec) {
    Assert.isValidString(algorithm);
    Assert.notNull(publicSpec);
    Assert.notNull(privateSpec);
    this.algorithm = algorithm;
    this.publicSpec = publicSpec;
    this.privateSpec = privateSpec;
  }

  public String getAlgorithm() {
    return algorithm;
  }

  public KeySpec getPublicSpec() {
    return publicSpec;
  }

  public KeySpec getPrivateSpec() {
    return privateSpec;
  }

  public KeyPair generateKeyPair() throws KeyLoadException, NoSuchAlgorithmException, InvalidKeySpecException {
    // The public key is built before the private key, so a bad private spec fails only after the
    // public key has been made.
    KeyFactory keyFact = KeyFactory.getInstance(algorithm);
    PublicKey publicKey = keyFact.generatePublic(publicSpec);
    PrivateKey privateKey = keyFact.generatePrivate(privateSpec);
    return new KeyPair(publicKey, privateKey);
  }
}
