package com.elrorio.util.keystore;

import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class KeyPairMapAssembler$KeyPairAssembler {
  private static final String[] algorithms = {
    decodeString(encodeChars("")), 
    decodeString(encodeChars(""))};

  public static void write(KeyPair keypair, OutputStream outputstream)
    throws IOException
  {
    Data.writeValue(keypair.getPublic().getEncoded(), outputstream);
    Data.writeValue(keypair.getPrivate().getEncoded(), outputstream);
  }

  public static KeyPair read(InputStream inputstream) throws IOException {
    PublicKey publickey = restorePublicKey(Data.readValue(inputstream));
    PrivateKey privatekey = restorePrivateKey(Data.readValue(inputstream));
    return new KeyPair(publickey, privatekey);
  }

  private static PublicKey restorePublicKey(byte[] encoded) throws IOException
  {
    try
    {
      X509EncodedKeySpec x509encodedkeyspec = new X509EncodedKeySpec(encoded);
      PublicKey publickey = generateKey(x509encodedkeyspec, algorithms[1]);
      if (publickey == null)
        publickey = generateKey(x509encodedkeyspec, algorithms[0]);
      return publickey;
    } catch (Exception exception) {
      throw IOTools.ioException(exception);
    }
  }

  private static PublicKey generateKey(KeySpec keyspec, String algorithm) {
    try {
      KeyFactory kf;
      kf = KeyFactory.getInstance(algorithm);
      return kf.generatePublic(keyspec);
    } catch (Exception exception) {
      return null;
    }
  }

  private static PrivateKey restorePrivateKey(byte[] encoded) throws IOException {
    try {
      PKCS8EncodedKeySpec pkcs8encodedkeyspec = new PKCS8EncodedKeySpec(encoded);
      PrivateKey privatekey = getPrivateKey(pkcs8encodedkeyspec, algorithms[1]);
      if (privatekey == null)
        privatekey = getPrivateKey(pkcs8encodedkeyspec, algorithms[0]);
      return privatekey;
    } catch (Exception exception) {
      throw IOTools.ioException(exception);
    }
  }

  private static PrivateKey getPrivateKey(PKCS8EncodedKeySpec pkcs8encodedkeyspec, String algorithm) {
    try {
      KeyFactory kf;
      kf = KeyFactory.getInstance(algorithm);
      return kf.generatePrivate(pkcs8encodedkeyspec);
    } catch (Exception exception) {
      return null;
    }
  }

  private KeyPairMapAssembler$KeyPairAssembler()
  {
  }

  private static char[] encodeChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length < 2)
      chars[0] ^= 'Q';
    return chars;
  }

  // XOR-decodes an obfuscated string constant with a repeating five-char key
  private static String decodeString(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      char key;
      switch (i % 5) {
      case 0:
        key = '.';
        break;
      case 1:
        key = 'k';
        break;
      case 2:
        key = 'N';
        break;
      case 3:
        key = 'm';
        break;
      default:
        key = 'Q';
        break;
      }
      chars[i] = (char)(chars[i] ^ key);
    }

    return new String(chars)
      .intern();
  }
}
