/*
 * Serializes a KeyPairMap to a stream and rebuilds it. The stream holds an alias count, then for
 * each alias its string, the public and private key encodings and the certificate chain, then a
 * trailing block of record time stamps. The format carries no tags, so read must consume fields in
 * exactly the order write emits them. Nested assemblers handle each part: keys are written as
 * encoded bytes and restored through X.509 and PKCS#8 key specs, and certificates are written
 * encoded and restored through a CertificateFactory. Any failure on either side is rethrown as an
 * IOException through IOTools.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.IOTools;
import com.elrorio.util.serialization.binary.ByteArraySerializer;
import com.elrorio.util.serialization.binary.IntSerializer;
import com.elrorio.util.serialization.binary.StringSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyPair;
import java.security.cert.Certificate;
import java.io.ByteArrayInputStream;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class KeyPairMapAssembler {
  /**
   * Passed to StringSerializer on both write and read, so an alias string round-trips only when
   * both sides use this same value.
   */
  private static final String label = decodeString(encodeChars(""));

  public static void write(KeyPairMap keypairmap, OutputStream outputstream)
    throws IOException
  {
    boolean guard = KeyPairRecord.loopGuard;
    try {
      // DateAssembler.write calls getAliases again to order the time stamps, and read matches them
      // to records by position, so the map must not change while write runs.
      String[] aliases = keypairmap.getAliases();
      IntSerializer.serialize(aliases.length, outputstream);
      for (int i = 0; i < aliases.length; i++)
      {
        String s = aliases[i];
        StringSerializer.serialize(s, outputstream, label);
        KeyPairRecord keypairrecord = keypairmap.get(s);
        KeyPairMapAssembler.KeyPairAssembler.write(keypairrecord.getKeyPair(), outputstream);
        KeyPairMapAssembler.CertificateAssembler.write(keypairrecord.getCertificates(), outputstream);

        if (guard)
          break;
      }
      // Time stamps come after all records, so read has to build every record first and only then
      // apply the stamps by position.
      KeyPairMapAssembler.DateAssembler.write(keypairmap, outputstream);
    } catch (Throwable throwable) {
      // Wraps any Throwable, including runtime failures from assertions or serializers, into an
      // IOException for the caller.
      throw IOTools.ioException(throwable);
    }
  }

  public static KeyPairMap read(InputStream inputstream) throws IOException {
    boolean guard = KeyPairRecord.loopGuard;
    try
    {
      // The count read here sizes the records array that DateAssembler later fills by index.
      int i = (int)IntSerializer.deserialize(inputstream);
      KeyPairMap keypairmap = new KeyPairMap();
      // Keeps each new KeyPairRecord in stream order, so the time stamps read after the loop can
      // be matched to the records in the order write used.
      KeyPairRecord[] records = new KeyPairRecord[i];
      for (int j = 0; j < i; j++)
      {
        String s = StringSerializer.deserialize(inputstream, label);
        KeyPair keypair = KeyPairMapAssembler.KeyPairAssembler.read(inputstream);
        Certificate[] certificates = KeyPairMapAssembler.CertificateAssembler.read(inputstream);
        records[j] = new KeyPairRecord(keypair, certificates);
        // set rejects an alias it already holds, so a stream that repeats an alias fails here and
        // is rethrown as an IOException.
        keypairmap.set(s, records[j]);

        if (guard)
          break;
      }
      KeyPairMapAssembler.DateAssembler.read(records, inputstream);
      return keypairmap;
    }
    catch (Throwable throwable) {
      throw IOTools.ioException(throwable);
    }
  }

  private KeyPairMapAssembler() {
  }

  private static char[] encodeChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1)
      chars[0] ^= '-';
    return chars;
  }

  // XOR-decodes an obfuscated string constant with a repeating five-char key
  private static String decodeString(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      char key;
      switch (i % 5) {
      case 0:
        key = 'O';
        break;
      case 1:
        key = '\022';
        break;
      case 2:
        key = 'r';
        break;
      case 3:
        key = '\034';
        break;
      default:
        key = '-';
        break;
      }
      chars[i] = (char)(chars[i] ^ key);
    }

    return new String(chars)
      .intern();
  }

    public static class CertificateAssembler {
      /**
       * Names the CertificateFactory type used to parse every certificate that read restores.
       */
      private static final String certificateType = decodeString(encodeChars(""));

      /**
       * Writes the chain length, then each certificate's getEncoded bytes through
       * ByteArraySerializer in chain order; an empty array writes only the count 0.
       */
      public static void write(Certificate[] certificates, OutputStream outputstream) throws IOException, CertificateEncodingException {
        boolean guard = KeyPairRecord.loopGuard;
        IntSerializer.serialize(certificates.length, outputstream);
        for (int i = 0; i < certificates.length; i++)
        {
          ByteArraySerializer.serialize(certificates[i].getEncoded(), outputstream);

          if (guard)
            break;
        }
      }

      public static Certificate[] read(InputStream inputstream) throws IOException, CertificateException {
        boolean guard = KeyPairRecord.loopGuard;
        CertificateFactory certificatefactory = CertificateFactory.getInstance(certificateType);
        // The array is sized from the stored count, so a count of 0 restores an empty chain.
        Certificate[] certificates = new Certificate[(int)IntSerializer.deserialize(inputstream)];
        for (int i = 0; i < certificates.length; i++) {
          byte[] encoded = ByteArraySerializer.deserialize(inputstream);
          certificates[i] = certificatefactory.generateCertificate(new ByteArrayInputStream(encoded));

          if (guard)
            break;
        }
        return certificates;
      }

      private CertificateAssembler() {
      }

      private static char[] encodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
          chars[0] ^= 'r';
        return chars;
      }

      // XOR-decodes an obfuscated string constant with a repeating five-char key
      private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
          char key;
          switch (i % 5) {
          case 0:
            key = '\002';
            break;
          case 1:
            key = 'z';
            break;
          case 2:
            key = '^';
            break;
          case 3:
            key = 'Q';
            break;
          default:
            key = 'r';
            break;
          }
          chars[i] = (char)(chars[i] ^ key);
        }

        return new String(chars)
          .intern();
      }
    }

    public static class KeyPairAssembler {
      /**
       * The two candidate key algorithms; both restore methods try algorithms[1] first and fall
       * back to algorithms[0].
       */
      private static final String[] algorithms = {
        decodeString(encodeChars("")), 
        decodeString(encodeChars(""))};

      public static void write(KeyPair keypair, OutputStream outputstream)
        throws IOException
      {
        // The public key goes first, then the private key; read consumes them in this same order.
        ByteArraySerializer.serialize(keypair.getPublic().getEncoded(), outputstream);
        ByteArraySerializer.serialize(keypair.getPrivate().getEncoded(), outputstream);
      }

      public static KeyPair read(InputStream inputstream) throws IOException {
        PublicKey publickey = restorePublicKey(ByteArraySerializer.deserialize(inputstream));
        PrivateKey privatekey = restorePrivateKey(ByteArraySerializer.deserialize(inputstream));
        return new KeyPair(publickey, privatekey);
      }

      private static PublicKey restorePublicKey(byte[] encoded) throws IOException
      {
        try
        {
          X509EncodedKeySpec x509encodedkeyspec = new X509EncodedKeySpec(encoded);
          // generateKey returns null when the factory is unavailable or rejects the spec, which
          // triggers the fallback; if both algorithms fail, null is returned rather than thrown.
          PublicKey publickey = generateKey(x509encodedkeyspec, algorithms[1]);
          if (publickey == null)
            publickey = generateKey(x509encodedkeyspec, algorithms[0]);
          return publickey;
        } catch (Exception exception) {
          throw IOTools.ioException(exception);
        }
      }

      /**
       * Swallows any exception and returns null, so the caller can go on to the next algorithm.
       */
      private static PublicKey generateKey(KeySpec keyspec, String algorithm) {
        try {
          KeyFactory kf;
          kf = KeyFactory.getInstance(algorithm);
          return kf.generatePublic(keyspec);
        } catch (Exception exception) {
          return null;
        }
      }

      /**
       * Uses the same two-step lookup as restorePublicKey, with a PKCS#8 spec; if neither
       * algorithm accepts the bytes, the result is null.
       */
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

      private KeyPairAssembler()
      {
      }

      private static char[] encodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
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

    /**
     * Handles the time-stamp block that follows the records. The stamps carry no alias, so they
     * are tied to records purely by position.
     */
    static class DateAssembler {

      /**
       * Writes the time stamps of the key pairs, in the order of the map's aliases.
       */
      public static void write(KeyPairMap keypairmap, OutputStream outputstream) throws IOException {
        String[] aliases = keypairmap.getAliases();
        IntSerializer.serialize(aliases.length, outputstream);
        for (int i = 0; i < aliases.length; i++) {
          IntSerializer.serialize(keypairmap.get(aliases[i]).getTimeStamp(), outputstream);
        }
      }

      /**
       * Reads the time stamps of the key pairs, in the order that <code>write</code> stores them.
       */
      public static void read(KeyPairRecord[] records, InputStream inputstream) throws IOException {
        // A stored count larger than the records array makes records[i] throw, and read reports
        // this as an IOException.
        int size = (int) IntSerializer.deserialize(inputstream);
        for (int i = 0; i < size; i++) {
          records[i].setTimeStamp(IntSerializer.deserialize(inputstream));
        }
      }
    }
}
